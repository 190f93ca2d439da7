/*
 * Models one VPN configuration from the server: identity, server location, protocol, assigned IP,
 * config text and key, premium and assignment times, device name and guest flag. Only id, name and
 * config lack defaults; when the object is built in Kotlin without the others, they become empty
 * strings, zero, false, null or the amneziawg protocol.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class VpnConfigResponse(
    val id: Int,
    val name: String,
    @SerializedName("server_id") val serverId: Int = 0,
    @SerializedName("server_name") val serverName: String = "",
    val country: String = "",
    val city: String = "",
    @SerializedName("country_code") val countryCode: String = "",
    val protocol: String = "amneziawg",
    @SerializedName("assigned_ip") val assignedIp: String = "",
    val config: String,
    @SerializedName("amnezia_vpn_key") val amneziaVpnKey: String = "",
    @SerializedName("premium_until") val premiumUntil: String? = null,
    @SerializedName("assigned_at") val assignedAt: String? = null,
    @SerializedName("device_name") val deviceName: String = "",
    @SerializedName("is_guest") val isGuest: Boolean = false,
) {
    // Snake-case aliases matching the JSON field names
    val server_id: Int get() = serverId
    val server_name: String get() = serverName
    val country_code: String get() = countryCode
    val assigned_ip: String get() = assignedIp
    val amnezia_vpn_key: String get() = amneziaVpnKey
    /**
     * Both time fields stay raw nullable strings and are not parsed here.
     */
    val premium_until: String? get() = premiumUntil
    val assigned_at: String? get() = assignedAt
    val device_name: String get() = deviceName
    val is_guest: Boolean get() = isGuest
}
