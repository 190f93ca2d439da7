/*
 * Turns a failed login HTTP response into a message on the activity, clearing the loading state
 * first so the form is usable again.
 */
package com.pellatec.vpn

import retrofit2.HttpException

internal class LoginHttpErrorUiUpdate(
    private val activity: MainActivity,
    private val error: HttpException
) {
    operator fun invoke() {
        with(activity) {
            loginLoading = false
            // Status 400 is treated like a credentials error; unlisted codes quote the code
            // itself, so 404 gives "Error 404."
            loginError = when (error.code()) {
                401, 403, 400 -> "Correo o contraseña incorrectos."
                429 -> "Demasiados intentos. Espera un momento."
                500, 502, 503, 504 -> "El servidor de PellaTec no está disponible."
                else -> "No se pudo iniciar sesión. Error ${error.code()}."
            }
        }
    }
}
