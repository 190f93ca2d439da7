/*
 * Lists the three sections of the TV interface: home, locations, settings.
 */
package com.pellatec.vpn

internal enum class TvSection {
    HOME,
    LOCATIONS,
    SETTINGS
}
