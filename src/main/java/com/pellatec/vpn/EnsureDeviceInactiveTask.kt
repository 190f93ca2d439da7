/*
 * Marks the VPN disconnected and notes that the account is deactivated. Unlike the free-plan case,
 * the counters are not zeroed.
 */
package com.pellatec.vpn

internal class EnsureDeviceInactiveTask(
    private val activity: MainActivity
) {
    fun run() {
        activity.vpnState = VpnState.DISCONNECTED
        activity.connectionNote = "Tu cuenta está desactivada."
        activity.resetTrafficUi()
    }
}
