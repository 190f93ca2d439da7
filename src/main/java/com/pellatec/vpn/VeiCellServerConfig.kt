/*
 * Immutable record pairing a server's identity, location and assigned IP with its raw
 * configuration text.
 */
package com.pellatec.vpn

data class VeiCellServerConfig(
    val serverId: Int,
    val serverName: String,
    val country: String,
    val countryCode: String,
    val assignedIp: String,
    val configText: String
)
