package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class VpnLocationsResponse(
    @SerializedName("recommended_server_id")
    val recommendedServerId: Int? = null,
    val items: List<VpnLocationItem> = emptyList(),
    val total: Int = 0,
)
