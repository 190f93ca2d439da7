/*
 * Mirrors a DownloadManager snapshot into MainActivity's update fields: byte counts, progress and
 * a three-way download state.
 */
package com.pellatec.vpn

import android.app.DownloadManager

internal fun MainActivity.applyUpdateDownloadSnapshot(
    snapshot: UpdateDownloadSnapshot,
    progress: Int
) {
    updateDownloadedBytes = snapshot.downloadedBytes
    updateTotalBytes = snapshot.totalBytes
    updateDownloadProgress = progress
    // Any status other than success or failure, such as pending, running or paused, counts as
    // DOWNLOADING.
    updateDownloadState = when (snapshot.status) {
        DownloadManager.STATUS_SUCCESSFUL -> UpdateDownloadState.DOWNLOADED
        DownloadManager.STATUS_FAILED -> UpdateDownloadState.FAILED
        else -> UpdateDownloadState.DOWNLOADING
    }
    // On success the passed progress is overridden, so progress 97 with STATUS_SUCCESSFUL ends at
    // 100.
    if (snapshot.status == DownloadManager.STATUS_SUCCESSFUL) {
        updateDownloadProgress = 100
    }
}
