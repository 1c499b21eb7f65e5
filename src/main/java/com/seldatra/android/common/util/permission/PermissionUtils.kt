/*
 * Wraps Android runtime permission requests so that callers get the results through lambdas. Each
 * request first reads the current state of every item. If nothing is missing, the callback runs at
 * once. Otherwise a headless PermissionFragment is asked to make the request. It is found or added
 * under a fixed tag, inside a FrameLayout placed in the window's root view. If no such fragment
 * can be obtained, the platform request is made directly, and its result reaches the host's own
 * onRequestPermissionsResult instead of the lambda. Deprecated overloads wrap plain strings in
 * PermissionItem and fold grantResult back into (granted, setting) booleans. A lazily built map of
 * string resources, filled by declarePermission, supplies the default tip titles and descriptions.
 */
package com.seldatra.android.common.util.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.seldatra.android.common.R
import com.seldatra.android.common.util.AppUtils

object PermissionUtils {
    /**
     * Fixed request codes that the camera and storage helpers pass down the chain with their
     * single-item requests.
     */
    private const val REQ_CAMERA = 1431
    private const val REQ_STORAGE = 1432
    /**
     * The same tag is used both to look up an existing PermissionFragment and to add a new one, so
     * later requests reuse the fragment that is already attached.
     */
    private const val TAG_PERMISSION = "Permission"

    var needTips: Boolean = true

    /**
     * The activity must be a FragmentActivity, because hasPermission throws otherwise. A denied
     * result such as PERMISSION_DENIED (-1) gives callback(false, false).
     */
    fun hasCameraPermission(activity: Activity, callback: (granted: Boolean, setting: Boolean) -> Unit) {
        val permission = Manifest.permission.CAMERA
        hasPermission(activity, PermissionItem(permission), REQ_CAMERA) {
            val granted = (it.grantResult == PackageManager.PERMISSION_GRANTED)
            // A grantResult of PERMISSION_FORBIDDEN is reported as granted and also sets the setting
            // flag to true.
            val forbidden = (it.grantResult == PermissionItem.PERMISSION_FORBIDDEN)
            callback(granted || forbidden, forbidden)
        }
    }

    @Deprecated("use PermissionItem")
    fun hasStoragePermission(activity: Activity, callback: (granted: Boolean, setting: Boolean) -> Unit) {
        // API 33 and above asks for READ_MEDIA_IMAGES, and older versions ask for
        // READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= 33) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        hasPermission(activity, PermissionItem(permission), REQ_STORAGE) {
            val granted = (it.grantResult == PackageManager.PERMISSION_GRANTED)
            val forbidden = (it.grantResult == PermissionItem.PERMISSION_FORBIDDEN)
            callback(granted || forbidden, forbidden)
        }
    }

    @Deprecated("use PermissionItem")
    fun hasStoragePermission(fragment: Fragment, callback: (granted: Boolean, setting: Boolean) -> Unit, alertCallback: ((ok: Boolean) -> Unit)? = null) {
        val permission = if (Build.VERSION.SDK_INT >= 33) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        val item = PermissionItem(permission)
        // The alert callback is stored on the item, so it travels with the request to
        // PermissionFragment.
        item.onAlertClicked = alertCallback
        hasPermission(fragment, item, REQ_STORAGE) {
            val granted = (it.grantResult == PackageManager.PERMISSION_GRANTED)
            val forbidden = (it.grantResult == PermissionItem.PERMISSION_FORBIDDEN)
            callback(granted || forbidden, forbidden)
        }
    }

    @Deprecated("use PermissionItem")
    fun requestPermission(
        activity: FragmentActivity,
        permission: Array<String>,
        requestCode: Int,
        callback: OnRequestPermissionsResultCallback
    ) {
        // Bridges the lambda result back to the old interface and echoes the caller's requestCode.
        // A null grantResult is reported as -1, the same value as PERMISSION_DENIED.
        requestPermission(activity, permission.map { PermissionItem(it) }, requestCode) {
            callback.onRequestPermissionsResult(
                requestCode,
                it.map { p -> p.permission }.toTypedArray(),
                it.map { p -> p.grantResult ?: -1 }.toIntArray()
            )
        }
    }

    @Deprecated("use PermissionItem")
    fun requestPermission(
        fragment: Fragment,
        permission: Array<String>,
        requestCode: Int,
        callback: OnRequestPermissionsResultCallback
    ): Boolean {
        requestPermission(fragment, permission.map { PermissionItem(it) }, requestCode) {
            callback.onRequestPermissionsResult(
                requestCode,
                it.map { p -> p.permission }.toTypedArray(),
                it.map { p -> p.grantResult ?: -1 }.toIntArray()
            )
        }
        // Returns true whatever the outcome, even before any result is known.
        return true
    }

    fun requestPermission(
        fragment: Fragment,
        permission: PermissionItem,
        requestCode: Int,
        callback: (result: PermissionItem) -> Unit
    ) {
        // When the result list is empty, the labeled return leaves the lambda and the single-item
        // callback is not invoked.
        requestPermission(fragment, listOf(permission), requestCode) { callback(it.firstOrNull() ?: return@requestPermission) }
    }

    fun requestPermission(
        activity: FragmentActivity,
        permission: PermissionItem,
        requestCode: Int,
        callback: (result: PermissionItem) -> Unit
    ) {
        requestPermission(activity, listOf(permission), requestCode) { callback(it.firstOrNull() ?: return@requestPermission) }
    }

    fun requestPermission(
        fragment: Fragment,
        permission: List<PermissionItem>,
        requestCode: Int,
        callback: (result: List<PermissionItem>) -> Unit
    ) {
        // checkGranted writes each item's grantResult as a side effect and returns only the items
        // that are not granted. Example: CAMERA granted and RECORD_AUDIO denied gives a one-item
        // list, so the request path runs. An empty list means all are granted, and the full list,
        // with its results filled in, goes to the callback synchronously.
        if (permission.checkGranted(fragment.requireContext()).isEmpty()) {
            // 均已申请
            callback(permission)
            return
        }

        getPermissionFragment(fragment)?.also {
            // 有 Fragment 实现权限申请
            it.requestPermission(
                permission.map { p -> p.verify(fragment.requireContext()) },
                requestCode,
                callback
            )
            return
        }

        // Fallback when no PermissionFragment is available. The platform delivers the result to
        // this fragment's onRequestPermissionsResult, and the callback is not invoked here.
        fragment.requestPermissions(permission.map { it.permission }.toTypedArray(), requestCode)
    }

    fun requestPermission(
        activity: FragmentActivity,
        permission: List<PermissionItem>,
        requestCode: Int,
        callback: (result: List<PermissionItem>) -> Unit
    ) {
        if (permission.checkGranted(activity).isEmpty()) {
            // 均已申请
            callback(permission)
            return
        }

        getPermissionFragment(activity)?.also {
            // 有 Fragment 实现权限申请
            it.requestPermission(
                permission.map { p -> p.verify(activity) },
                requestCode,
                callback
            )
            return
        }

        activity.requestPermissions(permission.map {
            it.permission
        }.toTypedArray(), requestCode)
    }

    private fun getPermissionFragment(activity: FragmentActivity): PermissionFragment? {
        // A null or finishing activity returns null, so the caller takes the direct platform
        // request path.
        activity.checkActivity() ?: return null

        // Container that a new PermissionFragment is added into, identified by a fixed resource
        // id.
        val container = FrameLayout(activity).apply {
            id = R.id.idd_permission_container_id
            fitsSystemWindows = true
        }
        (activity.window.decorView.rootView as? ViewGroup)?.also { decorView ->
            decorView.addView(container)
        } ?: return null
        val fm = activity.supportFragmentManager
        val f = fm.findFragmentByTag(TAG_PERMISSION) as? PermissionFragment
        // An existing fragment found by tag is returned as is. Otherwise the container must be
        // findable from the root view, or the method returns null. The new fragment is then added
        // with commitAllowingStateLoss, which does not throw after the state is saved. That commit
        // runs asynchronously, so the fragment is returned before it is attached. Any exception
        // along the way yields null.
        return f ?: try {
            activity.window.decorView.rootView.findViewById<View>(container.id) ?: return null

            PermissionFragment().also { new ->
                fm.beginTransaction().add(container.id, new, TAG_PERMISSION).commitAllowingStateLoss()
            }
        } catch (e: Throwable) {
            null
        }
    }

    private fun getPermissionFragment(fragment: Fragment): PermissionFragment? {
        // Delegates to the host activity. A detached fragment (null activity) or a finishing
        // activity yields null.
        return fragment.activity?.takeIf { it.checkActivity() != null }?.let {
            it.let { activity ->
                return getPermissionFragment(activity)
            }
        }
    }

    @Deprecated("adjust callback")
    fun hasPermission(
        activity: Activity,
        permission: String,
        settingMsg: String,
        requestCode: Int,
        callback: (granted: Boolean, setting: Boolean) -> Unit
    ) {
        // Only the permission and the settings message are carried over. The callback gets true
        // whenever the result is either granted or forbidden.
        hasPermission(activity, PermissionItem(permission, "", settingMsg), requestCode) {
            val granted = (it.grantResult == PackageManager.PERMISSION_GRANTED)
            val forbidden = (it.grantResult == PermissionItem.PERMISSION_FORBIDDEN)
            callback(granted || forbidden, forbidden)
        }
    }

    /**
     * @param activity       请求权限的页面
     * @param permission     权限
     * @param requestCode    请求码
     * @param settingAlertTitle 用户之前拒绝过，引导用户到系统设置中提示标题
     * @param settingAlertMsg 用户之前拒绝过，引导用户到系统设置中提示内容
     * @param settingAlertCallback 点击回调
     * @param callback       回调
     */
    @Deprecated("use PermissionItem")
    fun hasPermission(
        activity: Activity,
        permission: String,
        requestCode: Int,
        settingAlertTitle: String?,
        settingAlertMsg: String,
        settingAlertCallback: ((ok: Boolean) -> Unit)? = null,
        callback: (granted: Boolean, setting: Boolean) -> Boolean
    ) {
        // A null title becomes an empty string, and the alert callback rides on the item.
        val item = PermissionItem(permission, settingAlertTitle ?: "", settingAlertMsg)
        item.onAlertClicked = settingAlertCallback
        hasPermission(activity, item, requestCode) {
            val granted = (it.grantResult == PackageManager.PERMISSION_GRANTED)
            val forbidden = (it.grantResult == PermissionItem.PERMISSION_FORBIDDEN)
            // The Boolean that the caller's callback returns is ignored.
            callback(granted || forbidden, forbidden)
        }
    }

    @Deprecated("adjust callback")
    fun hasPermission(
        fragment: Fragment,
        permission: String,
        settingMsg: String,
        requestCode: Int,
        callback: (granted: Boolean, setting: Boolean) -> Unit,
        alertCallback: ((ok: Boolean) -> Unit)? = null
    ) {
        // Only the description is set by name, and the title keeps the constructor's default.
        val item = PermissionItem(permission, tipsDesc = settingMsg)
        item.onAlertClicked = alertCallback
        hasPermission(fragment, item, requestCode) {
            val granted = (it.grantResult == PackageManager.PERMISSION_GRANTED)
            val forbidden = (it.grantResult == PermissionItem.PERMISSION_FORBIDDEN)
            callback(granted || forbidden, forbidden)
        }
    }

    /**
     * @param fragment       请求权限的页面
     * @param permission     权限
     * @param requestCode    请求码
     * @param settingAlertTitle 用户之前拒绝过，引导用户到系统设置中提示标题
     * @param settingAlertMsg 用户之前拒绝过，引导用户到系统设置中提示内容
     * @param settingAlertCallback 弹窗点击回调
     * @param callback       回调
     */
    @Deprecated("use PermissionItem")
    fun hasPermission(
        fragment: Fragment,
        permission: String,
        requestCode: Int,
        settingAlertTitle: String?,
        settingAlertMsg: String,
        settingAlertCallback: ((ok: Boolean) -> Unit)? = null,
        callback: (granted: Boolean, setting: Boolean) -> Boolean
    ) {
        val item = PermissionItem(permission, settingAlertTitle ?: "", settingAlertMsg)
        item.onAlertClicked = settingAlertCallback
        hasPermission(fragment, item, requestCode) {
            val granted = (it.grantResult == PackageManager.PERMISSION_GRANTED)
            val forbidden = (it.grantResult == PermissionItem.PERMISSION_FORBIDDEN)
            callback(granted || forbidden, forbidden)
        }
    }

    fun hasPermission(
        fragment: Fragment,
        permission: PermissionItem,
        requestCode: Int,
        callback: (result: PermissionItem) -> Unit
    ) {
        requestPermission(fragment, listOf(permission), requestCode) {
            callback(it.firstOrNull() ?: return@requestPermission)
        }
    }

    fun hasPermission(
        activity: Activity,
        permission: PermissionItem,
        requestCode: Int,
        callback: (result: PermissionItem) -> Unit
    ) {
        // The fragment-based flow needs a FragmentActivity, so a plain Activity fails fast with a
        // RuntimeException.
        if (activity !is FragmentActivity) {
            throw RuntimeException("requestPermissions by yourself in Activity")
        }
        requestPermission(activity, listOf(permission), requestCode) {
            callback(it.firstOrNull() ?: return@requestPermission)
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so the user must pick a button. An empty title is
     * left out. The positive button opens the system settings page for the permission and then
     * reports true. The negative button reports false.
     */
    fun showSetPermissionDialog(
        context: Context,
        permission: String,
        title: String,
        msg: String,
        callback: (go: Boolean) -> Unit
    ) {
        val builder = AlertDialog.Builder(context, R.style.IDD_Theme_Dialog)
        title.takeIf { it.isNotEmpty() }?.also { builder.setTitle(it) }
        builder.setMessage(msg)
        builder.setCancelable(false)
        builder.setNegativeButton(context.getString(R.string.cmm_permission_refuse_setting)) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            callback(false)
        }
        builder.setPositiveButton(context.getString(R.string.cmm_permission_go_setting)) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()

            AppUtils.systemSettingPage(context, permission)

            callback(true)
        }

        val dialog = builder.create()
        dialog.show()
    }

    private fun List<PermissionItem>.checkGranted(context: Context): List<PermissionItem> {
        // onEach updates the items in place and returns the same list. The filter then keeps only
        // the items not yet granted.
        return onEach { it.grantResult = ActivityCompat.checkSelfPermission(context, it.permission) }
            .filter { it.grantResult != PackageManager.PERMISSION_GRANTED }
    }

    private fun PermissionItem.verify(context: Context): PermissionItem {
        // Only fills blank values. A non-empty tipsTitle or tipsDesc is kept. The same instance is
        // updated and returned.
        tipsTitle = permission.toPermissionTitle(context, tipsTitle)
        tipsDesc = permission.toPermissionDesc(context, tipsDesc)
        return this
    }

    //region 权限内容管理
    private val permissionsMap: MutableMap<String, Pair<Int, Int>> by lazy {
        // Keys are permission names. Each value pairs the resource id of the permission's display
        // name (first) with its description (second).
        mutableMapOf()
    }

    fun declarePermission(permission: String, permissionNameResId: Int, permissionDescResId: Int) {
        // Declaring the same permission again replaces its earlier pair, so the last call wins.
        permissionsMap[permission] = Pair(permissionNameResId, permissionDescResId)
    }

    fun getDeclarePermission(permission: String): Pair<Int, Int>? {
        return permissionsMap[permission]
    }

    fun String.toPermissionTitle(context: Context, permissionTitle: String? = null): String {
        // A non-empty given title wins. Otherwise the format string is filled with the app's label
        // and the declared permission name, or an empty string if the permission was never
        // declared. Example: app label "Foo" with CAMERA declared gives the format applied to
        // ("Foo", the camera name string).
        return permissionTitle?.takeIf { it.isNotEmpty() } ?: context.getString(
            R.string.cmm_permission_tips_title_fmt,
            context.packageManager.getApplicationLabel(context.packageManager.getApplicationInfo(context.packageName, 0))
                .toString(),
            permissionsMap[this]?.let { context.getString(it.first) } ?: ""
        )
    }

    fun String.toPermissionDesc(context: Context, permissionDesc: String? = null): String {
        // An undeclared permission falls back to the default description resource.
        return permissionDesc?.takeIf { it.isNotEmpty() } ?: context.getString(
            permissionsMap[this]?.second ?: R.string.cmm_permission_desc_default
        )
    }
    //endregion

    fun Activity?.checkActivity(): Activity? {
        // Returns null both for a null receiver and for an activity that is finishing.
        return this?.takeUnless { it.isFinishing }
    }
}
