/*
 * Marks the VPN disconnected and shows the error message, or a fallback word, as the note.
 */
package com.pellatec.vpn

internal suspend fun MainActivity.reconnectVpnErrorStep(e: Exception) {
    vpnState = VpnState.DISCONNECTED
    connectionNote = "Error aplicando cambios: ${e.message ?: "desconocido"}"
    resetTrafficUi()
}
