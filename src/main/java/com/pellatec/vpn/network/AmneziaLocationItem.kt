/*
 * Holds one server location decoded from JSON. It maps snake_case keys onto camelCase properties
 * and derives a label for display.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class AmneziaLocationItem(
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
) {
    /**
     * A city that is non-blank after trimming follows the country after a bullet, so Germany with
     * " Berlin " gives "Germany • Berlin". A null or blank city gives just the country.
     */
    val displayName: String
        get() = city?.trim()?.takeIf { it.isNotEmpty() }?.let { "$country • $it" } ?: country

    val server_id: Int get() = serverId
    val server_name: String get() = serverName
    val country_code: String get() = countryCode
}
