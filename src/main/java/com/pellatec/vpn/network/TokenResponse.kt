package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Ответ с токеном доступа.
 */
data class TokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String,
)
