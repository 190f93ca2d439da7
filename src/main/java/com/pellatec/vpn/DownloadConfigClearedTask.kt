/*
 * Only updates the note. The VPN state and the counters are left untouched.
 */
package com.pellatec.vpn

internal class DownloadConfigClearedTask(
    private val activity: MainActivity
) {
    fun run() {
        activity.connectionNote = "Config AmneziaWG limpiada. Activando túnel..."
    }
}
