/*
 * Marks the activity disconnected after a failed VPN load, shows the exception message or a
 * fallback note, and resets the traffic display.
 */
package com.pellatec.vpn

internal class ExceptionStateUpdate(
    private val activity: MainActivity,
    private val error: Exception
) {
    fun update() {
        activity.vpnState = VpnState.DISCONNECTED
        activity.connectionNote =
            "No se pudo cargar la VPN: ${error.message ?: "error desconocido"}"
        activity.resetTrafficUi()
    }
}
