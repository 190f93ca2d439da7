/*
 * Holds an app's display name, package name and optional icon bitmap.
 */
package com.pellatec.vpn

import androidx.compose.ui.graphics.ImageBitmap

data class InstalledAppInfo(
    val appName: String,
    val packageName: String,
    val icon: ImageBitmap?,
)
