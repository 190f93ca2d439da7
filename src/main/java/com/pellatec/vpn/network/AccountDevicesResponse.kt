/*
 * Holds the account device-list response: the plan, device and guest-slot counts, a premium end
 * time kept as a raw string, and the devices as AccountDeviceItem entries. Gson maps the
 * snake_case keys, and the getters below echo them under those key names.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Counts are stored as received, and nothing here checks that devicesUsed plus devicesAvailable
 * equals maxDevices.
 */
data class AccountDevicesResponse(
    val plan: String = "standard",
    @SerializedName("max_devices") val maxDevices: Int = 1,
    @SerializedName("devices_used") val devicesUsed: Int = 1,
    @SerializedName("devices_available") val devicesAvailable: Int = 0,
    @SerializedName("guest_slots") val guestSlots: Int = 0,
    @SerializedName("guest_devices_used") val guestDevicesUsed: Int = 0,
    @SerializedName("pending_invitations") val pendingInvitations: Int = 0,
    @SerializedName("guest_slots_available") val guestSlotsAvailable: Int = 0,
    @SerializedName("premium_until") val premiumUntil: String? = null,
    val devices: List<AccountDeviceItem> = emptyList(),
) {
    // snake_case aliases of the properties above
    val max_devices: Int
        get() = maxDevices

    /**
     * Getters without backing fields add nothing to serialized JSON and always return the current
     * camelCase values.
     */
    val devices_used: Int
        get() = devicesUsed

    val devices_available: Int
        get() = devicesAvailable

    val guest_slots: Int
        get() = guestSlots

    val guest_devices_used: Int
        get() = guestDevicesUsed

    val pending_invitations: Int
        get() = pendingInvitations

    val guest_slots_available: Int
        get() = guestSlotsAvailable

    val premium_until: String?
        get() = premiumUntil
}
