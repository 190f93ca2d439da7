/*
 * Marks the VPN disconnected when the config lacks the [Interface] and [Peer] sections, then
 * resets traffic UI.
 */
package com.pellatec.vpn

internal class EnsureDeviceMissingSectionsTask(
    private val activity: MainActivity
) {
    fun run() {
        activity.vpnState = VpnState.DISCONNECTED
        activity.connectionNote = "La configuración recibida no contiene [Interface] y [Peer]."
        activity.resetTrafficUi()
    }
}
