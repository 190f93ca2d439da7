/*
 * After a failed location change, resets the VPN display to disconnected and shows the error,
 * using "error desconocido" when the message is null.
 */
package com.pellatec.vpn

internal class ReconnectVpnErrorUpdate(
    private val activity: MainActivity,
    private val error: Exception
) {
    operator fun invoke() {
        with(activity) {
            vpnState = VpnState.DISCONNECTED
            activeDots = 0
            seconds = 0
            resetTrafficUi()
            connectionNote = "No se pudo cambiar de ubicación: ${error.message ?: "error desconocido"}"
        }
    }
}
