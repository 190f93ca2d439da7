/*
 * Resets the VPN state, counters and traffic display to disconnected, then starts the VPN
 * connection flow again.
 */
package com.pellatec.vpn

internal suspend fun MainActivity.reconnectVpnDisconnectedStep() {
    vpnState = VpnState.DISCONNECTED
    activeDots = 0
    seconds = 0
    resetTrafficUi()
    startVpnFlow()
}
