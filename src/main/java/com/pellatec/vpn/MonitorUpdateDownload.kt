/*
 * Polls the update download every 500 ms and hands each snapshot to the activity on the main
 * thread, stopping on success, failure, cancellation or a missing query result.
 */
package com.pellatec.vpn

import android.app.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.monitorUpdateDownload(activity: MainActivity, downloadId: Long) {
    // Re-reading updateDownloadId on each pass ends this loop once a newer download replaces it.
    while (isActive && downloadId == activity.updateDownloadId) {
        val progress = activity.queryUpdateDownload(downloadId)
        if (progress == null) {
            withContext(Dispatchers.Main) {
                activity.markUpdateDownloadFailed()
            }
            return
        }
        // Multiplying before dividing keeps integer precision: 5,000,000 of 20,000,000 bytes gives
        // 25; an unknown total shows 0.
        val percent = if (progress.totalBytes > 0) {
            ((progress.downloadedBytes * 100L) / progress.totalBytes).toInt().coerceIn(0, 100)
        } else 0
        withContext(Dispatchers.Main) {
            activity.applyUpdateDownloadSnapshot(progress, percent)
        }
        if (progress.status == DownloadManager.STATUS_SUCCESSFUL || progress.status == DownloadManager.STATUS_FAILED) return
        delay(500)
    }
}
