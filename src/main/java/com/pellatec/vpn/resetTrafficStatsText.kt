/*
 * Puts both speed labels back to the fixed zero text instead of formatting a rate.
 */
package com.pellatec.vpn

internal fun MainActivity.resetTrafficStatsText() {
    downloadSpeedText = "0mb/s"
    uploadSpeedText = "0mb/s"
}
