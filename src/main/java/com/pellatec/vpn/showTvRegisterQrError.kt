/*
 * Register-flow counterpart of the login QR error mapping, emptying tvCreateQrMatrix and picking
 * createAccountError by HTTP status.
 */
package com.pellatec.vpn

import retrofit2.HttpException

internal fun MainActivity.showTvRegisterQrError(error: HttpException) {
    tvCreateQrMatrix = emptyList()
    // 502 and 503 map to specific messages; every other code falls to the generic text.
    createAccountError = when (error.code()) {
        502 -> "No se pudo generar el código QR."
        503 -> "El registro por QR no está disponible."
        else -> "No se pudo iniciar el registro por QR."
    }
}
