/*
 * Models a device's access reply, holding the Amnezia key, its server and country, and a list of
 * locations, with snake_case JSON keys mapped by @SerializedName.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Among the server details, only amneziaVpnKey has no Kotlin default, so code that builds this
 * directly must pass it.
 */
data class DeviceAccessResponse(
    val success: Boolean,
    @SerializedName("device_id") val deviceId: Int,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("server_id") val serverId: Int = 0,
    @SerializedName("server_name") val serverName: String = "",
    val country: String = "",
    @SerializedName("country_code") val countryCode: String = "",
    @SerializedName("amnezia_vpn_key") val amneziaVpnKey: String,
    val locations: List<VpnLocationItem> = emptyList()
) {
    // Aliases under the JSON field names
    val device_id: Int
        get() = deviceId

    val device_name: String
        get() = deviceName

    val server_id: Int
        get() = serverId

    val server_name: String
        get() = serverName

    val country_code: String
        get() = countryCode

    val amnezia_vpn_key: String
        get() = amneziaVpnKey
}
