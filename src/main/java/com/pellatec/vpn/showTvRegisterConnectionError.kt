/*
 * Empties the register QR matrix and sets a Spanish connection-failure message in
 * createAccountError.
 */
package com.pellatec.vpn

internal fun MainActivity.showTvRegisterConnectionError() {
    tvCreateQrMatrix = emptyList()
    createAccountError = "No se pudo conectar con PellaTec para generar el QR."
}
