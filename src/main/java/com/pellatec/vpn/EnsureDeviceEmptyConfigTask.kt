/*
 * Marks the VPN disconnected, notes that the received config is empty and resets traffic UI.
 */
package com.pellatec.vpn

internal class EnsureDeviceEmptyConfigTask(
    private val activity: MainActivity
) {
    fun run() {
        activity.vpnState = VpnState.DISCONNECTED
        activity.connectionNote = "La configuración VPN recibida está vacía."
        activity.resetTrafficUi()
    }
}
