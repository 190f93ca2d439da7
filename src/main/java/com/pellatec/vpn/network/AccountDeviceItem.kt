/*
 * Holds one device entry from the account's device list, with Gson reading each snake_case JSON
 * key into its camelCase property through @SerializedName. Constructor defaults only fill fields a
 * caller leaves out when building an item in Kotlin. The read-only getters below give the same
 * values under the JSON key names.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class AccountDeviceItem(
    val id: Int?,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("device_type") val deviceType: String = "android",
    @SerializedName("is_guest") val isGuest: Boolean,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("has_vpn_config") val hasVpnConfig: Boolean,
    @SerializedName("has_amnezia_key") val hasAmneziaKey: Boolean,
    @SerializedName("access_type") val accessType: String? = null,
    @SerializedName("server_count") val serverCount: Int = 0,
    val locations: List<VpnLocationItem> = emptyList(),
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("last_seen_at") val lastSeenAt: String? = null,
    @SerializedName("revoked_at") val revokedAt: String? = null,
) {
    // snake_case aliases of the properties above
    val device_name: String
        get() = deviceName

    /**
     * Like the other aliases, this getter has no backing field, so Gson never writes it out and it
     * always matches its camelCase property.
     */
    val is_guest: Boolean
        get() = isGuest

    val has_vpn_config: Boolean
        get() = hasVpnConfig

    val has_amnezia_key: Boolean
        get() = hasAmneziaKey

    val access_type: String?
        get() = accessType

    val server_count: Int
        get() = serverCount

    val created_at: String?
        get() = createdAt

    val last_seen_at: String?
        get() = lastSeenAt
}
