package com.pellatec.vpn

/**
 * The [Peer] section of an AmneziaWG config, as AmneziaConfigParser reads it.
 */
data class AmneziaPeerConfig(
    val publicKey: String,
    val preSharedKey: String,
    val allowedIps: List<String>,
    val endpointHost: String,
    val endpointPort: Int,
    val keepAliveSeconds: Int
)
