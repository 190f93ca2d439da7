package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Body of the owner activate call: the one server the account switches to.
 */
data class VpnActivateRequest(
    @SerializedName("server_id") val serverId: Int,
)
