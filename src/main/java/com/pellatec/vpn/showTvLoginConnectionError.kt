/*
 * Clears the login QR SVG and sets a Spanish connection-failure message, leaving the QR matrix
 * untouched.
 */
package com.pellatec.vpn

internal fun MainActivity.showTvLoginConnectionError() {
    tvLoginQrSvg = null
    loginError = "No se pudo conectar con PellaTec para generar el QR."
}
