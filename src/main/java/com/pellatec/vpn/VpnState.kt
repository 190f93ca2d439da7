package com.pellatec.vpn

/**
 * Connection phases from idle to connected. CHECKING and CONNECTING come in between.
 */
enum class VpnState {
    DISCONNECTED,
    CHECKING,
    CONNECTING,
    CONNECTED
}
