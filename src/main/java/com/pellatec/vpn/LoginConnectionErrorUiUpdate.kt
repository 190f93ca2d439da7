/*
 * Stops the login loading state and shows a message that the server could not be reached.
 */
package com.pellatec.vpn

internal class LoginConnectionErrorUiUpdate(
    private val activity: MainActivity
) {
    operator fun invoke() {
        activity.loginLoading = false
        activity.loginError = "No se pudo conectar con PellaTec."
    }
}
