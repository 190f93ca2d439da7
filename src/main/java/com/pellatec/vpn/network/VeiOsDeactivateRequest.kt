package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Sent as one device_id field; the alias getter adds no JSON key.
 */
data class VeiOsDeactivateRequest(
    @SerializedName("device_id") val deviceId: String,
) {
    // Snake-case alias matching the JSON field name
    val device_id: String get() = deviceId
}
