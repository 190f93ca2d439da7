/*
 * Turns an HTTP error from a Retrofit call into a disconnected activity state, resets the traffic
 * display, and picks a user note by status code.
 */
package com.pellatec.vpn

import retrofit2.HttpException

internal class HttpErrorStateUpdate(
    private val activity: MainActivity,
    private val error: HttpException
) {
    fun update() {
        activity.vpnState = VpnState.DISCONNECTED
        activity.resetTrafficUi()
        activity.connectionNote = when (error.code()) {
            // A 401 clears the stored session and returns to the start screen inside the branch,
            // before the note is assigned.
            401 -> {
                activity.tokenManager.clearSession()
                activity.currentScreen = AppScreen.START
                "La sesión venció."
            }

            403 -> "El acceso VPN no está activo."
            404 -> "No hay configuración VPN disponible."
            else -> "El servidor respondió con error ${error.code()}."
        }
    }
}
