/*
 * Picks the note from health: a DNS wait if only direct access works, an exit check if direct
 * access fails, and none otherwise.
 */
package com.pellatec.vpn

internal suspend fun MainActivity.smartRouteHealthNoteStep(health: MainActivity.InternetHealth) {
    connectionNote = when {
        health.directInternet && !health.dnsInternet -> "VPN conectada. Esperando DNS estable..."
        !health.directInternet -> "VPN conectada. Verificando salida a Internet..."
        else -> null
    }
}
