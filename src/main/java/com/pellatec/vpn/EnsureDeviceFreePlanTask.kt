/*
 * Ends the attempt for free-plan accounts. It sets the state to disconnected, zeroes the dot and
 * seconds counters, shows a Premium note and resets traffic UI.
 */
package com.pellatec.vpn

internal class EnsureDeviceFreePlanTask(
    private val activity: MainActivity
) {
    fun run() {
        activity.vpnState = VpnState.DISCONNECTED
        activity.activeDots = 0
        activity.seconds = 0
        activity.connectionNote = "Tu cuenta está en plan Free. Activa Premium para usar la VPN."
        activity.resetTrafficUi()
    }
}
