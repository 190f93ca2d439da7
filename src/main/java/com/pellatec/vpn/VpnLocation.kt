package com.pellatec.vpn

/**
 * One selectable server. id is serverId as text, for example 42 becomes "42".
 */
data class VpnLocation(

    val serverId            : Int,

    val serverName          : String,

    val countryName         : String,

    val cityName            : String?,

    val countryCode         : String,

    val protocol            : String,

    val isReachable         : Boolean,

    val isDefault           : Boolean
    = false
) {

    val id: String
        get() = serverId.toString()

    /**
     * A null or blank city gives "" rather than null.
     */
    val subtitle: String
        get() = cityName
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            .orEmpty()

    /**
     * The code is trimmed and lowercased, so " ES " becomes es.png.
     */
    val flagUrl: String
        get() = "https://cdn.example/assets/flags/" +
                countryCode
                    .trim()
                    .lowercase() +
                ".png"
}
