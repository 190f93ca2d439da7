/*
 * Orders installed apps by name ignoring case, lowercasing in Locale.US so order does not follow
 * the device locale.
 */
package com.pellatec.vpn

import java.util.Locale

internal class InstalledAppNameComparator : Comparator<InstalledAppInfo> {
    override fun compare(first: InstalledAppInfo, second: InstalledAppInfo): Int {
        return compareValues(
            first.appName.lowercase(Locale.US),
            second.appName.lowercase(Locale.US)
        )
    }
}
