/*
 * Describes one permission to request, with tips text, a must-grant flag that defaults to true, an
 * alert callback and a grant result that PermissionFragment writes back.
 */
package com.seldatra.android.common.util.permission

import android.content.pm.PackageManager
import java.io.Serializable

data class PermissionItem(
    val permission: String,
    var tipsTitle: String = "",
    var tipsDesc: String = "",
) : Serializable {

    var isMustGranted: Boolean = true
    var onAlertClicked: ((Boolean) -> Unit)? = null

    /**
     * 授权情况
     */
    var grantResult: Int? = null

    /** 是否赋予权限 */
    val isGranted: Boolean
        get() = grantResult == PackageManager.PERMISSION_GRANTED

    /** 是否永久拒绝 */
    val isForbidden: Boolean
        get() = grantResult == PERMISSION_FORBIDDEN

    companion object {
        /** 永久拒绝权限 */
        const val PERMISSION_FORBIDDEN: Int = -11
    }
}
