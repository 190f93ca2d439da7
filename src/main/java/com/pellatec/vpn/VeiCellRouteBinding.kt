/*
 * Binds one package to a runtime route, with optional server id and reason.
 */
package com.pellatec.vpn

data class VeiCellRouteBinding(
    val packageName: String,
    val route: VeiCellRuntimeRoute,
    val serverId: Int?,
    val reason: String?
)
