/*
 * Marks the VPN disconnected with a fixed note when the assigned text is not a valid AmneziaWG
 * config.
 */
package com.pellatec.vpn

internal class DownloadConfigInvalidTask(
    private val activity: MainActivity
) {
    fun run() {
        activity.vpnState = VpnState.DISCONNECTED
        activity.connectionNote = "El conf asignado no parece una config AmneziaWG válida."
        activity.resetTrafficUi()
    }
}
