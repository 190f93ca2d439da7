/*
 * Turns per-second byte rates into display text through formatNetworkSpeed for the download and
 * upload labels, unlike resetTrafficStatsText, which writes fixed text.
 */
package com.pellatec.vpn

internal fun MainActivity.updateTrafficStatsText(
    downloadBytesPerSecond: Long,
    uploadBytesPerSecond: Long
) {
    downloadSpeedText = formatNetworkSpeed(downloadBytesPerSecond)
    uploadSpeedText = formatNetworkSpeed(uploadBytesPerSecond)
}
