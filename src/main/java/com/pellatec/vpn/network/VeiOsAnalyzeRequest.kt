/*
 * Request body pairing a device id with the list of apps to analyze.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class VeiOsAnalyzeRequest(
    @SerializedName("device_id") val deviceId: String,
    val apps: List<VeiOsAppInput>,
) {
    /**
     * Read-only alias for deviceId.
     */
    val device_id: String get() = deviceId
}
