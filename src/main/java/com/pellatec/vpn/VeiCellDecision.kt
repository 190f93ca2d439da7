/*
 * Pairs one app package and name with its category, route and reason.
 */
package com.pellatec.vpn

data class VeiCellDecision(
    val packageName: String,
    val appName: String,
    val category: VeiCellCategory,
    val route: VeiCellRoute,
    val reason: String
)
