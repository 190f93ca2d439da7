/*
 * Turns the tunnel state reported by the backend into the activity's connection UI and persisted
 * session. UP marks the tunnel connected, starts traffic stats and the foreground notification,
 * while DOWN clears all of it; null or any other state changes nothing.
 */
package com.pellatec.vpn

import org.amnezia.awg.backend.Tunnel

fun applyActualTunnelState(activity: MainActivity, actualState: Tunnel.State?) {
    when (actualState) {
        Tunnel.State.UP -> {
            activity.vpnState = VpnState.CONNECTED
            activity.activeDots = activity.totalDots
            activity.connectionNote = null
            activity.markPersistedVpnSessionConnected()
            activity.startTrafficStatsLoop()
            activity.startVpnForegroundNotification()
        }
        Tunnel.State.DOWN -> {
            // A DOWN report while checking or connecting is ignored, so an attempt still in
            // progress is not reset to disconnected.
            if (activity.vpnState != VpnState.CHECKING && activity.vpnState != VpnState.CONNECTING) {
                activity.vpnState = VpnState.DISCONNECTED
                activity.activeDots = 0
                activity.seconds = 0
                activity.connectionNote = null
                activity.clearPersistedVpnSession()
                activity.resetTrafficUi()
                activity.stopVpnForegroundNotification()
            }
        }
        else -> Unit
    }
}
