/*
 * Empties the register QR matrix and reports a QR-generation failure in createAccountError.
 */
package com.pellatec.vpn

internal fun MainActivity.showTvRegisterQrGenerationError() {
    tvCreateQrMatrix = emptyList()
    createAccountError = "No se pudo generar el código QR."
}
