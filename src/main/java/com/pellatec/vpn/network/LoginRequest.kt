package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Login request body.
 *
 * @param email User email
 * @param password User password
 * @param deviceId Unique device identifier
 * @param deviceName Human-readable device name (optional)
 * @param deviceType Device type, "android" by default
 */
data class LoginRequest(
    val email: String,
    val password: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("device_type") val deviceType: String = "android"
)
