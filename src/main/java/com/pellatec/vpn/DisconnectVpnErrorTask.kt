/*
 * Reports a failed disconnect in the note, with a fallback word when the exception message is
 * null. The VPN state is left unchanged.
 */
package com.pellatec.vpn

internal class DisconnectVpnErrorTask(
    private val activity: MainActivity,
    private val e: Exception
) {
    fun run() {
        activity.connectionNote = "Error al desconectar: ${e.message ?: "desconocido"}"
        activity.resetTrafficUi()
    }
}
