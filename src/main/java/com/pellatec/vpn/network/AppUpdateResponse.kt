/*
 * Update description returned by api/app/update. It maps snake_case version, forced-update and
 * download-link keys onto camelCase properties.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class AppUpdateResponse(
    @SerializedName("version_name") val versionName: String,
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("force_update") val forceUpdate: Boolean,
    @SerializedName("download_url") val downloadUrl: String,
    val changelog: String
)
