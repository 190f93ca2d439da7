/*
 * One reading of an update download: an Int status, downloaded and total bytes.
 */
package com.pellatec.vpn

internal data class UpdateDownloadSnapshot(
    val status: Int,
    val downloadedBytes: Long,
    val totalBytes: Long
)
