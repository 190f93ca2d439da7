/*
 * Marks the VPN disconnected and sets a note that the activity builds from the exception.
 */
package com.pellatec.vpn

internal class DownloadConfigErrorTask(
    private val activity: MainActivity,
    private val e: Exception
) {
    fun run() {
        activity.vpnState = VpnState.DISCONNECTED
        activity.connectionNote = activity.buildFriendlyVpnActivationError(e)
        activity.resetTrafficUi()
    }
}
