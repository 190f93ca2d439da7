package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Body of the guest activate call: the one server the guest device switches to.
 */
data class GuestVpnActivateRequest(
    @SerializedName("server_id") val serverId: Int,
)
