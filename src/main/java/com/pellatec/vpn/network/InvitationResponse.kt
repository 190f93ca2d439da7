/*
 * Holds an invitation code reply decoded by Gson, binding snake_case keys through @SerializedName;
 * no property has a default.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Invitation code response.
 */
data class InvitationResponse(
    val success: Boolean,
    val code: String,
    @SerializedName("expires_at") val expiresAt: String,
    @SerializedName("expires_in_hours") val expiresInHours: Int,
    @SerializedName("guest_slots_available") val guestSlotsAvailable: Int
) {
    // Snake-case aliases of the serialized properties
    val expires_at: String get() = expiresAt
    /**
     * Read-only views over the constructor properties, absent from JSON output.
     */
    val expires_in_hours: Int get() = expiresInHours
    val guest_slots_available: Int get() = guestSlotsAvailable
}
