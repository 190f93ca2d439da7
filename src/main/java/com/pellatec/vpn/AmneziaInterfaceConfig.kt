package com.pellatec.vpn

/**
 * The [Interface] section of an AmneziaWG config, as AmneziaConfigParser reads it.
 */
data class AmneziaInterfaceConfig(
    val address: String,
    val dns: List<String>,
    val privateKey: String,
    val jc: Int,
    val jmin: Int,
    val jmax: Int,
    val s1: Int,
    val s2: Int,
    val s3: Int,
    val s4: Int,
    val h1: String,
    val h2: String,
    val h3: String,
    val h4: String,
    val i1: String,
    val i2: String,
    val i3: String,
    val i4: String,
    val i5: String
)
