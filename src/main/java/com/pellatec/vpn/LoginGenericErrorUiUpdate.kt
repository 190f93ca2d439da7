/*
 * Stops the login loading state and shows a generic sign-in failure message.
 */
package com.pellatec.vpn

internal class LoginGenericErrorUiUpdate(
    private val activity: MainActivity
) {
    operator fun invoke() {
        activity.loginLoading = false
        activity.loginError = "No se pudo iniciar sesión."
    }
}
