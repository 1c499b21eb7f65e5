/*
 * Exercises the Android helpers under Robolectric: package info and metadata, the intents for
 * install, uninstall and settings, toast routing, FileProvider and resource URIs, and density
 * conversions. All tests share the application from RuntimeEnvironment and FileProvider's static
 * root cache, which clearRoots empties before each test so URIs resolve against that test's
 * folders. Started intents are read back one at a time through nextStartedActivity, so each read
 * must take the intent from the call just before it.
 */
package com.seldatra.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.FileProvider
import com.ixvolin.myteachers.R
import com.seldatra.android.common.util.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** FileProvider keeps the roots of the first app in a static cache, while each test has new folders. */
fun clearFileProviderRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    .get(null) as MutableMap<*, *>).clear()

@RunWith(RobolectricTestRunner::class)
class AndroidUtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val pkg = "com.ixvolin.myteachers"

    @Before
    fun clearRoots() = clearFileProviderRoots()

    @Test
    fun packageInfoIntentsAndChecks() {
        // The expectations come from the test build's package: versionCode 100 and versionName
        // 1.0.0, which getFullVersion joins with the given separator into "1.0.0-100".
        assertEquals(listOf(pkg, 100L, "1.0.0", "1.0.0-100"), listOf(PackageUtils.getPackageName(),
            PackageUtils.versionCode, PackageUtils.getVersionName(), PackageUtils.getFullVersion("-")))
        // The metadata goes straight into the shadow package manager's PackageInfo so getMetaData
        // can read it back; the int N comes back as the string "5".
        shadowOf(app.packageManager).getInternalMutablePackageInfo(pkg).applicationInfo!!.metaData =
            Bundle().apply { putString("CH", "xiaomi"); putInt("N", 5) }
        assertEquals(listOf("xiaomi", "5"), listOf(PackageUtils.getMetaData("CH"), PackageUtils.getMetaData(app, "N")))

        val apk = File(AppRuntime.storage.getCacheDir("upgrade").apply { mkdirs() }, "a.apk")
        apk.writeBytes(ByteArray(0))
        // A zero-length apk is refused with INSTALL_FAILED_INVALID_URI, and the next line checks
        // that nothing was started.
        assertEquals(PackageUtils.INSTALL_FAILED_INVALID_URI, PackageUtils.install(app, apk))
        assertNull(shadowOf(app).nextStartedActivity)
        apk.writeBytes(ByteArray(10))
        // After 10 bytes are written, the same file is accepted and an ACTION_VIEW installer
        // intent is started.
        assertEquals(PackageUtils.INSTALL_SUCCEEDED, PackageUtils.install(app, apk))
        val i = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("application/vnd.android.package-archive", i.type)
        // The apk is shared as a content URI whose authority is the package name plus
        // ".file.provider", not as a file path.
        assertEquals(listOf("content", "$pkg.file.provider"), listOf(i.data!!.scheme, i.data!!.authority))
        // NEW_TASK is needed because the intent is started from the application context, and the
        // read grant lets the installer open the content URI.
        val f = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        assertEquals(f, i.flags and f)

        assertEquals(PackageUtils.DELETE_SUCCEEDED, PackageUtils.uninstall(app, "com.x"))
        val d = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DELETE, "package:com.x"), listOf(d.action, d.dataString))
        // An empty package name is refused with DELETE_FAILED_INVALID_PACKAGE.
        assertEquals(PackageUtils.DELETE_FAILED_INVALID_PACKAGE, PackageUtils.uninstall(app, ""))
        PackageUtils.startInstalledAppDetails(app, pkg)
        val s = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:$pkg"), listOf(s.action, s.dataString))

        assertTrue(PackageUtils.isAppInstalled(pkg))
        assertFalse(PackageUtils.isAppInstalled("no.such.pkg"))
        assertFalse(PackageUtils.isSystemApplication(app, pkg))
        // Given an activity and a request code, install starts the installer for a result, and the
        // code 7 comes back as the request code.
        val act = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        assertEquals(PackageUtils.INSTALL_SUCCEEDED, PackageUtils.install(act, apk, 7))
        assertEquals(7, shadowOf(act).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun toasts() {
        fun shown(): List<Any?> {
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowToast.getLatestToast().let { listOf(ShadowToast.getTextOfLatestToast(), it.duration) }
        }
        ToastUtils.show(null, "hi")
        assertNull(ShadowToast.getLatestToast())
        assertEquals(listOf("hi", Toast.LENGTH_SHORT), shown())
        // Format arguments are put into the string resource, so "2.0" appears in the shown text.
        with(ToastUtils) { app.toast(R.string.min_version_name, Toast.LENGTH_SHORT, "2.0") }
        assertEquals(listOf("发现新版本 2.0", Toast.LENGTH_SHORT), shown())
        // The deprecated toast(resId) defaults to LENGTH_LONG.
        @Suppress("DEPRECATION") ToastUtils.toast(R.string.app_name)
        assertEquals(listOf("我的老师", Toast.LENGTH_LONG), shown())
        val calls = ArrayList<List<Any?>>()
        // Once injected, every toast call goes to this IToast, and the finally block puts
        // DefaultToast back so later tests get real toasts.
        ToastUtils.inject(object : IToast {
            override fun show(context: Context?, strResId: Int, duration: Int) { calls.add(listOf(context, strResId, duration)) }
            override fun show(context: Context?, text: CharSequence?, duration: Int) { calls.add(listOf(context, text, duration)) }
        })
        try {
            with(ToastUtils) { app.toast("x"); app.toast(null as CharSequence?) }
            ToastUtils.show(app, R.string.app_name)
            // The expected list shows that app.toast("x") reaches show with a null context and
            // LENGTH_LONG, that a null text makes no call, and that show(app, resId) defaults to
            // LENGTH_SHORT.
            assertEquals(listOf(listOf(null, "x", Toast.LENGTH_LONG), listOf(app, R.string.app_name, Toast.LENGTH_SHORT)), calls)
        } finally {
            ToastUtils.inject(DefaultToast())
        }
    }

    @Test
    fun contentUris() {
        // Without a context argument, the conversion uses the runtime's own context.
        val u = File(AppRuntime.storage.getCacheDir("upgrade"), "a.apk").toFileProviderUri()
        assertEquals(listOf("content", "$pkg.file.provider"), listOf(u.scheme, u.authority))
        assertTrue(u.path!!.endsWith("upgrade/a.apk"))
        // The URI path is relative to the cache directory: cacheDir/upgrade/b.apk becomes
        // /upgrade/b.apk.
        assertEquals("/upgrade/b.apk", File(app.cacheDir, "upgrade/b.apk").toFileProviderUri(app).path)
        // filesDir lies outside the provider's roots, so FileProvider throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { File(app.filesDir, "c").toFileProviderUri(app) }
        assertEquals("android.resource://$pkg/drawable/dialog_shape", UriUtils.getDrawableUri(app, R.drawable.dialog_shape).toString())
        // Resource id 0 gives a URI with no authority.
        assertNull(UriUtils.getDrawableUri(app, 0).authority)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun displayConversions() {
        // xhdpi means density 2.0. dp2px(10) is 20; px2dp(21) is 10.5, which rounds up to 11;
        // sp2px(7.3) is 14.6, which rounds to 15; px2sp(30) is 15.
        assertEquals(listOf(20, 11, 15), listOf(app.dp2px(10f), app.px2dp(21f), app.sp2px(7.3f)))
        assertEquals(15f, app.px2sp(30), 0f)
    }
}
