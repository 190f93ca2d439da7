/*
 * Carries one interface config and one peer config together as a single value with field-wise
 * equality.
 */
package com.pellatec.vpn

data class ParsedAmneziaConfig(
    val interfaceConfig: AmneziaInterfaceConfig,
    val peerConfig: AmneziaPeerConfig
)
