/*
 * Holds one guest VPN config decoded by Gson, with @SerializedName binding the snake_case JSON
 * keys to camelCase properties. Defaults fill the optional fields when the class is built from
 * Kotlin code.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

// ====== API Models: Guest VPN Configs ======

/**
 * Guest VPN configuration response.
 */
data class GuestVpnConfigResponse(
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
    @SerializedName("device_name") val deviceName: String = "",
    @SerializedName("is_guest") val isGuest: Boolean = true
) {
    // Snake-case aliases of the serialized properties
    val server_id: Int get() = serverId
    /**
     * Each alias is a getter without a backing field, so Gson, which reads fields, skips it, and
     * equals, hashCode and copy ignore it.
     */
    val server_name: String get() = serverName
    val country_code: String get() = countryCode
    val assigned_ip: String get() = assignedIp
    val amnezia_vpn_key: String get() = amneziaVpnKey
    /**
     * Passes null through when no premium date is set.
     */
    val premium_until: String? get() = premiumUntil
    val device_name: String get() = deviceName
    val is_guest: Boolean get() = isGuest
}
