/*
 * Copies a download snapshot's byte counts and the given progress into the activity, and maps the
 * DownloadManager status to a download state.
 */
package com.pellatec.vpn

import android.app.DownloadManager

internal suspend fun MainActivity.refreshUpdateDownloadProgressStep(snapshot: UpdateDownloadSnapshot, progress: Int) {
    updateDownloadedBytes = snapshot.downloadedBytes
    updateTotalBytes = snapshot.totalBytes
    updateDownloadProgress = progress
    updateDownloadState = when (snapshot.status) {
        DownloadManager.STATUS_SUCCESSFUL -> UpdateDownloadState.DOWNLOADED
        DownloadManager.STATUS_FAILED -> UpdateDownloadState.FAILED
        else -> UpdateDownloadState.DOWNLOADING
    }
    // A finished download always shows 100, whatever progress was passed.
    if (snapshot.status == DownloadManager.STATUS_SUCCESSFUL) updateDownloadProgress = 100
}
