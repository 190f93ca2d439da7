/*
 * Registration request body, serialized with snake_case device keys; deviceType defaults to
 * "android" and deviceName may be null.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    val email: String,
    val password: String,
    /** Уникальный ID устройства */
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("device_type") val deviceType: String = "android",
)
