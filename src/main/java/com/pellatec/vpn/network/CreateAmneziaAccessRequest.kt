package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class CreateAmneziaAccessRequest(
    @SerializedName("device_name") val device_name: String = "AmneziaVPN",
    @SerializedName("server_id") val server_id: Int
) {
    /**
     * Computed aliases have no backing field and are not serialized.
     */
    val deviceName: String get() = device_name
    val serverId: Int get() = server_id
}
