/*
 * Shows a network-settling note, but only while the VPN is connected.
 */
package com.pellatec.vpn

internal suspend fun MainActivity.smartRouteConnectedNoteStep() {
    if (vpnState == VpnState.CONNECTED) {
        connectionNote = "VPN conectada. La red puede tardar unos segundos en estabilizarse."
    }
}
