/*
 * After a tunnel drop, resets state and counters, clears the saved session and sets a note.
 */
package com.pellatec.vpn

internal suspend fun MainActivity.smartRouteDisconnectedStep() {
    vpnState = VpnState.DISCONNECTED
    activeDots = 0
    seconds = 0
    connectionNote = "El túnel AmneziaWG se desconectó."
    clearPersistedVpnSession()
    resetTrafficUi()
}
