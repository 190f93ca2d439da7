/*
 * Holds the created VPN entry, with server, assigned IP and key mapped from snake_case JSON keys.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class CreatedAmneziaVpn(
    val id: Int,
    @SerializedName("server_id") val serverId: Int = 0,
    val country: String = "",
    @SerializedName("assigned_ip") val assignedIp: String = "",
    @SerializedName("amnezia_vpn_key") val amneziaVpnKey: String = ""
) {
    // Aliases under the JSON field names
    val server_id: Int
        get() = serverId

    val assigned_ip: String
        get() = assignedIp

    /**
     * Like the other aliases, this one reads the field and adds no separate JSON value.
     */
    val amnezia_vpn_key: String
        get() = amneziaVpnKey
}
