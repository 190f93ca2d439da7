/*
 * Runtime routing policy for one package: category, optional service key, route, and optional
 * target server name and country details.
 */
package com.pellatec.vpn

data class VeiCellRuntimePolicy(
    val packageName: String,
    val appName: String?,
    val category: String,
    val serviceKey: String?,
    val route: VeiCellRuntimeRoute,
    val serverId: Int?,
    val serverName: String?,
    val country: String?,
    val countryCode: String?,
    val reason: String?
)
