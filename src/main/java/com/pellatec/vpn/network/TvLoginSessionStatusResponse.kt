/*
 * Holds a TV login session's status reply; access_token may be absent or null.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class TvLoginSessionStatusResponse(
    val status: String,
    @SerializedName("access_token") val accessToken: String?,
)
