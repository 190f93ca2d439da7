/*
 * Pairs a number string with a unit string as one immutable value.
 */
package com.pellatec.vpn

internal data class SpeedParts(
    val number: String,
    val unit: String
)
