/*
 * Applies a successful login to the activity state and moves the user to the VPN screen.
 */
package com.pellatec.vpn

internal class LoginSuccessUiUpdate(
    private val activity: MainActivity,
    private val cleanEmail: String
) {
    operator fun invoke() {
        with(activity) {
            loginLoading = false
            loginError = null
            tvLoginEmail = cleanEmail
            // The typed password is cleared while the email is kept for the form.
            tvLoginPassword = ""
            stopTvQrLoginSession()
            vpnState = VpnState.DISCONNECTED
            connectionNote = null
            currentScreen = AppScreen.VPN
            // Device config preparation is the last step, after the screen has switched to VPN.
            prepareDeviceConfigAfterLogin()
        }
    }
}
