/*
 * Request body for api/vpn/amnezia-access. When the object is built in Kotlin, the device name
 * defaults to AmneziaVPN.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class CreateAmneziaAccessRequest(
    @SerializedName("device_name") val deviceName: String = "AmneziaVPN",
    @SerializedName("server_id") val serverId: Int
) {
    val device_name: String get() = deviceName
    val server_id: Int get() = serverId
}
