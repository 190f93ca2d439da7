/*
 * Fully resets to disconnected: it clears the state, both counters and the note. It also drops the
 * persisted session and stops the foreground notification.
 */
package com.pellatec.vpn

internal class DisconnectVpnResetTask(
    private val activity: MainActivity
) {
    fun run() {
        activity.vpnState = VpnState.DISCONNECTED
        activity.activeDots = 0
        activity.seconds = 0
        activity.connectionNote = null
        activity.clearPersistedVpnSession()
        activity.resetTrafficUi()
        activity.stopVpnForegroundNotification()
    }
}
