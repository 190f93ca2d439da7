/*
 * Describes the device record nested in a redemption response, with Gson mapping its snake-case
 * keys and getters re-exposing the same values.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class RedeemedDevice(
    val id: Int,
    @SerializedName("device_name")
    val deviceName: String,
    @SerializedName("is_guest")
    val isGuest: Boolean
) {
    // Snake-case aliases matching the JSON field names
    val device_name: String
        get() = deviceName

    val is_guest: Boolean
        get() = isGuest
}
