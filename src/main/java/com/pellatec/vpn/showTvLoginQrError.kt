/*
 * Turns an HTTP failure in the QR login flow into cleared QR state and a Spanish loginError
 * message.
 */
package com.pellatec.vpn

import retrofit2.HttpException

internal fun MainActivity.showTvLoginQrError(error: HttpException) {
    tvLoginQrSvg = null
    tvLoginQrMatrix = emptyList()
    // 502 and 503 get specific messages; any other code, such as 404 or 500, gets the generic one.
    loginError = when (error.code()) {
        502 -> "No se pudo generar el código QR."
        503 -> "El inicio por QR no está disponible."
        else -> "No se pudo iniciar el acceso por QR."
    }
}
