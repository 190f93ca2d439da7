/*
 * Holds the invitation code and device identity sent to redeem an invitation, with Gson writing
 * snake-case JSON keys.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class RedeemInvitationRequest(
    val code: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("device_name")
    val deviceName: String?
) {
    // Snake-case aliases matching the JSON field names
    val device_id: String
        get() = deviceId

    /**
     * Computed with no backing field, so Gson does not serialize these aliases a second time.
     */
    val device_name: String?
        get() = deviceName
}
