/*
 * Models the JSON reply to creating Amnezia access, which Gson fills by field, bundling the new
 * device, its VPN config, locations and account devices.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class CreateAmneziaAccessResponse(
    val success: Boolean,
    val message: String,
    val device: CreatedAmneziaDevice,
    val vpn: CreatedAmneziaVpn,
    @SerializedName("vpn_locations") val vpnLocations: List<GuestVpnConfigResponse> = emptyList(),
    val devices: AccountDevicesResponse
) {
    // Alias under the JSON field name
    val vpn_locations: List<GuestVpnConfigResponse>
        get() = vpnLocations
}
