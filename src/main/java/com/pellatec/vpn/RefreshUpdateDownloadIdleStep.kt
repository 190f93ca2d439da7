/*
 * Returns the update download state, progress and byte counters to their idle zero values.
 */
package com.pellatec.vpn

internal suspend fun MainActivity.refreshUpdateDownloadIdleStep() {
    updateDownloadState = UpdateDownloadState.IDLE
    updateDownloadProgress = 0
    updateDownloadedBytes = 0L
    updateTotalBytes = 0L
}
