/*
 * Decoded list of server locations, with a total count and an optional recommended server id.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class AmneziaLocationsResponse(
    @SerializedName("recommended_server_id")
    val recommendedServerId: Int? = null,
    val items: List<AmneziaLocationItem> = emptyList(),
    val total: Int = 0,
)
