/*
 * Clears the login QR SVG and reports a QR-generation failure; the matrix stays as it was.
 */
package com.pellatec.vpn

internal fun MainActivity.showTvLoginQrGenerationError() {
    tvLoginQrSvg = null
    loginError = "No se pudo generar el código QR."
}
