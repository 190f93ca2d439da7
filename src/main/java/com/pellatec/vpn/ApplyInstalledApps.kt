/*
 * Stores the given app list as the activity's installed apps.
 */
package com.pellatec.vpn

internal suspend fun MainActivity.applyInstalledApps(apps: List<InstalledAppInfo>) {
        installedApps = apps
    }
