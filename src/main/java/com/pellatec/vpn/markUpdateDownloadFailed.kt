/*
 * Sets the update state to FAILED, leaving byte counts and progress as they were.
 */
package com.pellatec.vpn

internal fun MainActivity.markUpdateDownloadFailed() {
    updateDownloadState = UpdateDownloadState.FAILED
}
