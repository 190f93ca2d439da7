package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class VpnLocationItem(
    @SerializedName("server_id")
    val serverId: Int,
    @SerializedName("server_name")
    val serverName: String,
    val country: String,
    val city: String? = null,
    @SerializedName("country_code")
    val countryCode: String,
    val protocol: String = "amneziawg",
    @SerializedName("is_reachable")
    val isReachable: Boolean = true,
)
