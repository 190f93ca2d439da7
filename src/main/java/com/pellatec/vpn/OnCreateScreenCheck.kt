/*
 * Starts the news notification service only for screens past the start, login, account-creation
 * and guest-access screens. On non-TV devices it refreshes public IP info when the VPN screen
 * shows disconnected.
 */
package com.pellatec.vpn

internal class OnCreateScreenCheck(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        if (
            activity.currentScreen != AppScreen.START
            && activity.currentScreen != AppScreen.LOGIN
            && activity.currentScreen != AppScreen.CREATE_ACCOUNT
        ) {
            if (activity.currentScreen != AppScreen.GUEST_ACCESS) {
                activity.ensureNewsNotificationService()
            }
        }

        if (!activity.isTvDevice() && activity.currentScreen == AppScreen.VPN && activity.vpnState == VpnState.DISCONNECTED) {
            activity.refreshPublicIpInfo()
        }
    }
}
