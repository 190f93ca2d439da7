/*
 * Describes one app sent for analysis; only the package name is required, and category and route
 * fall back to their defaults.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class VeiOsAppInput(
    @SerializedName("package_name") val packageName: String,
    @SerializedName("app_name") val appName: String? = null,
    val category: String = "GENERAL",
    @SerializedName("requested_route") val requestedRoute: String = "VPN_DEFAULT",
) {
    // Snake-case aliases matching the JSON field names
    val package_name: String get() = packageName
    /**
     * appName defaults to null, and Gson omits null fields by default, so app_name may be absent
     * from the JSON.
     */
    val app_name: String? get() = appName
    val requested_route: String get() = requestedRoute
}
