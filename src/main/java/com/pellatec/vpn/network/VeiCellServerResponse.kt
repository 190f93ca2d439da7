/*
 * Describes a server named in a routing decision, with country_code mapped by SerializedName.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class VeiCellServerResponse(
    val id: Int,
    val name: String,
    val country: String,
    val city: String? = null,
    @SerializedName("country_code") val countryCode: String,
) {
    /**
     * Read-only alias for countryCode.
     */
    val country_code: String get() = countryCode
}
