/*
 * Resets counters and traffic display, notes the target country, then restarts the VPN flow from
 * the DISCONNECTED state.
 */
package com.pellatec.vpn

internal class ReconnectVpnSuccessUpdate(
    private val activity: MainActivity,
    private val countryName: String
) {
    operator fun invoke() {
        with(activity) {
            vpnState = VpnState.DISCONNECTED
            activeDots = 0
            seconds = 0
            resetTrafficUi()
            connectionNote = "Conectando a $countryName..."
            startVpnFlow()
        }
    }
}
