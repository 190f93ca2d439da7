/*
 * Holds the JSON reply to creating a TV login session; SerializedName maps the snake_case keys,
 * and the QR code arrives both as SVG and as row strings.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class TvLoginSessionCreateResponse(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("tv_secret") val tvSecret: String,
    @SerializedName("qr_svg") val qrSvg: String,
    @SerializedName("qr_matrix") val qrMatrix: List<String>,
    @SerializedName("login_url") val loginUrl: String,
    val status: String,
    @SerializedName("expires_in") val expiresIn: Int,
)
