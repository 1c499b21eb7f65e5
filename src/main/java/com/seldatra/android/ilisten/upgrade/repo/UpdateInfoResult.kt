/*
 * Upgrade payload mapped by Gson, with each field bound to its snake_case JSON key; fields missing
 * from the response keep their defaults, which are 0 for status and null for the others.
 */
package com.seldatra.android.ilisten.upgrade.repo

import com.google.gson.annotations.SerializedName
import com.seldatra.android.network.result.BaseResult

open class UpdateInfoResult : BaseResult() {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("version")
    var version: String? = null

    @SerializedName("version_code")
    var versionCode: Long? = null

    @SerializedName("new_feature")
    var newFeature: String? = null

    @SerializedName("download_url")
    var downloadUrl: String? = null

}
