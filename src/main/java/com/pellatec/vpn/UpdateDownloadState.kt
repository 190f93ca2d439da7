/*
 * Four states of an update download, from idle to downloaded or failed.
 */
package com.pellatec.vpn

enum class UpdateDownloadState {
    IDLE,
    DOWNLOADING,
    DOWNLOADED,
    FAILED
}
