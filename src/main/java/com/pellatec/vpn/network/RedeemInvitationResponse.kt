/*
 * Models the server's reply to an invitation redemption: access token, device record, VPN details,
 * location list, plan and premium expiry, with Gson mapping snake-case keys onto camel-case
 * properties.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class RedeemInvitationResponse(
    val success: Boolean,
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("token_type")
    val tokenType: String,
    val device: RedeemedDevice,
    val vpn: RedeemedVpn,
    @SerializedName("vpn_locations")
    val vpnLocations: List<GuestVpnConfigResponse> = emptyList(),
    val plan: String = "standard",
    @SerializedName("premium_until")
    val premiumUntil: String? = null
) {
    // Snake-case aliases matching the JSON field names
    val access_token: String
        get() = accessToken

    val token_type: String
        get() = tokenType

    val vpn_locations: List<GuestVpnConfigResponse>
        get() = vpnLocations

    /**
     * Null when no premium expiry is present; the value stays a raw string and is not parsed here.
     */
    val premium_until: String?
        get() = premiumUntil
}
