package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Reply to a device deletion; deviceId comes from the JSON key device_id.
 */
data class DeleteDeviceResponse(
    val success: Boolean,
    val message: String,
    @SerializedName("device_id") val deviceId: Int
) {
    // Alias under the JSON field name
    val device_id: Int
        get() = deviceId
}
