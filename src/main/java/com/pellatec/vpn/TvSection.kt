package com.pellatec.vpn

/**
 * The three top-level sections of the TV screen.
 */
private enum class TvSection {
    HOME,
    LOCATIONS,
    SETTINGS
}
