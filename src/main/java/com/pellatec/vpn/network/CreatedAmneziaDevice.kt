/*
 * Holds the created device, with @SerializedName mapping snake_case JSON keys to camelCase fields.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class CreatedAmneziaDevice(
    val id: Int,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("is_guest") val isGuest: Boolean
) {
    // Aliases under the JSON field names
    val device_name: String
        get() = deviceName

    /**
     * These aliases lack backing fields, so Gson skips them.
     */
    val is_guest: Boolean
        get() = isGuest
}
