/*
 * Robolectric tests of the consent flow on launch: the entry activity shows a consent dialog until
 * agreement is stored in its preferences, goes to MainActivity once agreed, reshows the consent
 * after the policy is viewed, and opens WebViewActivity for policy links. Helpers start activities
 * from intents the way the launcher would and read dialogs and started intents through shadows.
 */
package com.ixvolin.myteachers

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts the activity that [i] names, as the host does, and runs the work it posted. */
fun launch(i: Intent): Activity {
    // Needs an explicit component; setup runs create, start and resume, and asSubclass rejects a
    // class that is not an Activity.
    val a = Robolectric.buildActivity(Class.forName(i.component!!.className).asSubclass(Activity::class.java), i).setup().get()
    // idle only runs tasks already due; delayed posts still wait for idleFor.
    shadowOf(Looper.getMainLooper()).idle()
    return a
}

/**
 * Uses the launch intent the package manager reports, so the test follows whichever activity the
 * app declares as its entry.
 */
fun launcher(): Activity = RuntimeEnvironment.getApplication().let { launch(it.packageManager.getLaunchIntentForPackage(it.packageName)!!) }

@RunWith(RobolectricTestRunner::class)
class ProtocolActivityTest {
    /**
     * Latest dialog any activity created; the cast fails if it is not a CommonDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as CommonDialog
    private fun CommonDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun CommonDialog.tap(id: Int) = findViewById<TextView>(id)!!.performClick()
    /**
     * Checks only that the key exists, so a stored false would also count.
     */
    private fun Activity.agreed() = getPreferences(MODE_PRIVATE).contains("ifAgreePrivacy")
    /**
     * Each call consumes one queued intent and returns null once none remain.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun firstLaunchShowsConsentAndAgreeStoresAndOpensMain() {
        val a = launcher()
        assertTrue(a is ProtocolActivity)
        val d = dialog()
        assertTrue(d.isShowing)
        assertEquals("用户协议与隐私政策", d.text(R.id.title))
        assertTrue(d.text(R.id.message).contains("《用户协议》和《隐私政策》"))
        assertEquals("同意", d.text(R.id.yes))
        assertEquals("不同意", d.text(R.id.no))
        assertFalse(a.agreed())
        d.tap(R.id.yes)
        assertTrue(a.getPreferences(MODE_PRIVATE).getBoolean("ifAgreePrivacy", false))
        assertEquals(MainActivity::class.java.name, next(a).component!!.className)
        assertTrue(a.isFinishing)
        assertFalse(d.isShowing)
    }

    @Test
    fun laterLaunchOpensMainWithoutDialog() {
        // Activity.getPreferences stores under the activity's class name without the app package,
        // so this is the file the entry activity reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("ProtocolActivity", MODE_PRIVATE)
            .edit().putBoolean("ifAgreePrivacy", true).commit()
        val a = launcher()
        assertEquals(MainActivity::class.java.name, next(a).component!!.className)
        assertTrue(a.isFinishing)
        // Robolectric resets dialogs between tests, so null means no dialog was created at all.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun declineThenViewPolicyReshowsConsentAfter500msAndExitStoresNothing() {
        val a = launcher()
        val consent = dialog()
        consent.tap(R.id.no)
        val second = dialog()
        // Declining swaps in a different dialog rather than rewording the first.
        assertNotSame(consent, second)
        assertFalse(consent.isShowing)
        assertEquals("您需要同意本隐私政策才能继续使用", second.text(R.id.title))
        assertEquals("查看协议", second.text(R.id.yes))
        assertEquals("退出应用", second.text(R.id.no))
        second.tap(R.id.yes)
        assertEquals("https://app-portal.example/user_privacy.htm", next(a).getStringExtra("url"))
        assertFalse(second.isShowing)
        // The consent reappears exactly 500 ms after the policy is opened: still hidden at 499 ms,
        // shown at 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertFalse(consent.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(consent.isShowing)
        // 不同意 again, then 退出应用: finishes, opens nothing, stores nothing
        consent.tap(R.id.no)
        // Declining again reuses the same second dialog instance.
        assertTrue(second.isShowing)
        second.tap(R.id.no)
        assertFalse(second.isShowing)
        assertTrue(a.isFinishing)
        assertNull(next(a))
        assertFalse(a.agreed())
    }

    @Test
    fun policyLinksOpenWebViewThatLoadsTheUrl() {
        val a = launcher()
        val msg = dialog().findViewById<TextView>(R.id.message)!!
        val text = msg.text as Spanned
        for ((link, url) in listOf("《用户协议》" to "user_service", "《隐私政策》" to "user_privacy")) {
            // One character past the start lies inside the link's span, avoiding a match at a span
            // boundary.
            val at = text.indexOf(link) + 1
            // single asserts that exactly one ClickableSpan covers that point.
            text.getSpans(at, at, ClickableSpan::class.java).single().onClick(msg)
            val i = next(a)
            assertEquals("https://app-portal.example/$url.htm", i.getStringExtra("url"))
            val web = launch(i)
            assertTrue(web is WebViewActivity)
            val wv = web.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
            // The WebView in the launched page must have loaded the very url the intent carried.
            assertEquals(i.getStringExtra("url"), shadowOf(wv as android.webkit.WebView).lastLoadedUrl)
        }
        assertNull(next(a))
    }

    @Test
    fun messageLinkOpensWebViewOnlyForNonEmptyUrl() {
        val a = launcher()
        val d = dialog()
        d.tap(R.id.message) // consent text holds no URLSpan: null link
        assertNull(next(a))
        for (url in listOf("", "https://app-portal.example/x.htm")) {
            // An empty URLSpan first, then a real one: only the non-empty link may start an
            // activity.
            d.setMessage(SpannableString("x").apply { setSpan(URLSpan(url), 0, 1, 0) })
            d.tap(R.id.message)
        }
        val i = next(a)
        assertEquals(WebViewActivity::class.java.name, i.component!!.className)
        assertEquals("https://app-portal.example/x.htm", i.getStringExtra("url"))
        // Only one intent was started across both taps.
        assertNull(next(a))
    }
}
