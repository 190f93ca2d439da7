/*
 * Carries the server's routing decision for one app package: its category and route, plus an
 * optional server and reason.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class VeiCellDecisionResponse(
    @SerializedName("package_name") val packageName: String,
    @SerializedName("app_name") val appName: String? = null,
    val category: String,
    @SerializedName("service_key") val serviceKey: String? = null,
    val route: String,
    val server: VeiCellServerResponse? = null,
    val reason: String? = null,
) {
    /**
     * These snake_case getters only return the camelCase properties; having no backing field, they
     * are skipped by Gson.
     */
    val package_name: String get() = packageName
    val app_name: String? get() = appName
    val service_key: String? get() = serviceKey
}
