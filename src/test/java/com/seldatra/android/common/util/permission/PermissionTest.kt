/*
 * Robolectric tests for the permission helpers. Each test builds the main activity and asks
 * PermissionUtils for permissions. It then drives the request by hand, calling the permission
 * fragment's deprecated onRequestPermissionsResult and idling the main looper so posted work runs.
 * The tests check which permissions reach the system, the tips list laid over the window and what
 * the callback receives. They also cover the settings dialog after a permanent denial and the
 * title and description lookup. The helper fragment is found by its "Permission" tag, and the
 * tests expect it gone once the result has been delivered.
 */
package com.seldatra.android.common.util.permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixvolin.myteachers.MainActivity
import com.seldatra.android.common.R
import com.seldatra.android.common.util.StatusBarUtil
import com.seldatra.android.common.util.permission.PermissionUtils.toPermissionDesc
import com.seldatra.android.common.util.permission.PermissionUtils.toPermissionTitle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the main looper's shadow afresh.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * The text shown for an item that has no description of its own.
     */
    private val defDesc get() = app.getString(R.string.cmm_permission_desc_default)

    private fun main(): MainActivity {
        // Set before the activity is built, so the update check the activity starts goes to a
        // local port-1 address, which the upgrade tests treat as a refused connection.
        System.setProperty("update.url", "http://127.0.0.1:1/x")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Waits until the fragment has asked the system for the permissions; returns it. */
    private fun awaitRequest(a: FragmentActivity): Fragment {
        // Polls for up to 10 s. The request is posted, so the looper is idled on every round, and
        // the short sleep gives background work time to run.
        val end = System.currentTimeMillis() + 10000
        while (shadowOf(a).lastRequestedPermission == null) {
            assertTrue("no request", System.currentTimeMillis() < end)
            looper.idle()
            Thread.sleep(20)
        }
        // The `!!` makes a missing fragment fail the test here.
        return a.supportFragmentManager.findFragmentByTag("Permission")!!
    }

    private fun frag(a: FragmentActivity) = a.supportFragmentManager.findFragmentByTag("Permission")

    @Test
    fun requestShowsTipsAfter500msAndDeliversResult() {
        // READ_MEDIA_IMAGES is granted beforehand. The system is still asked for both permissions,
        // but the tips list shows only CAMERA.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        val a = main()
        var res: List<PermissionItem>? = null
        PermissionUtils.requestPermission(
            a, listOf(PermissionItem(CAMERA), PermissionItem(READ_MEDIA_IMAGES, "相册", "选图")), 9
        ) { res = it }
        val f = awaitRequest(a)
        assertEquals(listOf(CAMERA, READ_MEDIA_IMAGES),
            shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        // The fragment's view is wrapped in a container with a fixed id that is added straight to
        // the decor view, so it sits over the whole window.
        val container = f.requireView().parent as View
        assertEquals(R.id.idd_permission_container_id, container.id)
        assertSame(a.window.decorView, container.parent)

        val list = f.requireView().findViewById<ListView>(R.id.listPermission)!!
        // idleFor advances the looper's fake clock. The tips stay hidden at 400 ms and become
        // visible by 500 ms without any real waiting.
        looper.idleFor(Duration.ofMillis(400))
        assertEquals(View.GONE, list.visibility)
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(1, list.adapter.count) // granted item is left out
        val row = list.adapter.getView(0, null, list)
        // CAMERA was requested without a title or description, so the row falls back to the
        // default title and to defDesc.
        assertEquals("我的老师申请权限", row.findViewById<TextView>(R.id.txtTitle)!!.text.toString())
        assertEquals(defDesc, row.findViewById<TextView>(R.id.txtDesc)!!.text.toString())
        val bar = StatusBarUtil.getStatusBarHeight(a) // room left for the status bar
        assertTrue(bar > 0)
        // The view is padded by exactly the status bar height, so the tips are not drawn under the
        // status bar.
        assertEquals(bar, f.requireView().paddingTop)

        assertNull(res)
        @Suppress("DEPRECATION")
        f.onRequestPermissionsResult(9, arrayOf(CAMERA, READ_MEDIA_IMAGES), intArrayOf(0, 0))
        assertEquals(listOf(true, true), res!!.map { it.isGranted })
        looper.idle()
        assertNull(frag(a))
    }

    @Test
    fun allGrantedCallsBackAtOnceWithoutFragment() {
        shadowOf(app).grantPermissions(CAMERA, READ_MEDIA_IMAGES)
        val a = main()
        val got = mutableListOf<Pair<Boolean, Boolean>>()
        // With everything already granted, both callbacks run before the looper is idled. Each
        // gets granted = true and false as its second flag, and no fragment or container is ever
        // added.
        PermissionUtils.hasCameraPermission(a) { g, s -> got += g to s }
        @Suppress("DEPRECATION")
        PermissionUtils.hasStoragePermission(a) { g, s -> got += g to s }
        assertEquals(listOf(true to false, true to false), got)
        looper.idle()
        assertNull(frag(a))
        assertNull(a.window.decorView.findViewById(R.id.idd_permission_container_id))
    }

    @Test
    fun denialCallsBackWithDeniedItems() {
        val a = main()
        val pm = shadowOf(a.packageManager)
        // CAMERA keeps its rationale, so its denial is not permanent. READ_MEDIA_IMAGES has no
        // rationale, but it is optional, so neither denial leads to a settings dialog.
        pm.setShouldShowRequestPermissionRationale(CAMERA, true)
        pm.setShouldShowRequestPermissionRationale(READ_MEDIA_IMAGES, false)
        val host = Fragment()
        // The host fragment is committed now so it is attached before being used as the request
        // source.
        a.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val optional = PermissionItem(READ_MEDIA_IMAGES).apply { isMustGranted = false }
        var res: List<PermissionItem>? = null
        PermissionUtils.requestPermission(host, listOf(PermissionItem(CAMERA), optional), 3) { res = it }
        @Suppress("DEPRECATION")
        awaitRequest(a).onRequestPermissionsResult(3, arrayOf(CAMERA, READ_MEDIA_IMAGES), intArrayOf(-1, -1))
        assertEquals(listOf(CAMERA, READ_MEDIA_IMAGES), res!!.map { it.permission })
        assertEquals(listOf(-1, -1), res!!.map { it.grantResult })
        looper.idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(frag(a))
    }

    @Test
    fun permanentDenialShowsSettingsDialogThatOpensAppSettings() {
        val a = main()
        // No rationale after a denial marks a must-grant item as forbidden. That yields the
        // settings dialog instead of the callback, as the asserts below show.
        shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(CAMERA, false)
        val clicks = mutableListOf<Boolean>()
        var called = false
        val item = PermissionItem(CAMERA, "相机", "需要相机拍照").apply { onAlertClicked = { clicks += it } }
        PermissionUtils.hasPermission(a, item, 5) { called = true }
        @Suppress("DEPRECATION")
        awaitRequest(a).onRequestPermissionsResult(5, arrayOf(CAMERA), intArrayOf(-1))
        assertTrue(item.isForbidden)
        assertFalse(called)
        looper.idle()
        assertNull(frag(a))

        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(d.isShowing)
        // The dialog takes its title and message from the item's own title and description.
        assertEquals("相机", d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("需要相机拍照", d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("取消", d.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        val go = d.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("去设置", go.text.toString())
        // The positive button dismisses the dialog, reports true to onAlertClicked and starts the
        // app-details settings screen for this package.
        go.performClick()
        looper.idle()
        assertFalse(d.isShowing)
        assertEquals(listOf(true), clicks)
        val i: Intent = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.action)
        assertEquals(Uri.parse("package:com.ixvolin.myteachers"), i.data)

        // 取消 opens nothing; a settings page that cannot be opened gives a toast
        shadowOf(app).checkActivities(true)
        // Negative is clicked first, then positive, so the clicks list gains false, then true,
        // after the earlier true.
        for (b in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            PermissionUtils.showSetPermissionDialog(a, CAMERA, "", "m") { clicks += it }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(b).performClick()
            looper.idle()
        }
        assertEquals(listOf(true, false, true), clicks)
        // No settings screen is recorded as started; the failed start surfaces only as the toast.
        assertNotEquals(i.action, shadowOf(a).nextStartedActivity?.action)
        assertEquals(app.getString(R.string.cmm_enter_system_setting_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun declaredTitlesAndDescriptions() {
        val p = "x.permission.DECLARED"
        // Registers string resources as the title and description for a custom permission name.
        PermissionUtils.declarePermission(p, R.string.cmm_permission_go_setting, R.string.cmm_permission_refuse_setting)
        assertEquals("我的老师申请去设置权限", p.toPermissionTitle(app))
        assertEquals("取消", p.toPermissionDesc(app))
        // An explicit title or description wins over the declared one.
        assertEquals("T", p.toPermissionTitle(app, "T"))
        assertEquals("D", p.toPermissionDesc(app, "D"))
        // An undeclared permission, or an empty title, falls back to the default title and
        // description.
        assertEquals("我的老师申请权限", "x.permission.OTHER".toPermissionTitle(app, ""))
        assertEquals(defDesc, "x.permission.OTHER".toPermissionDesc(app))
    }
}
