/*
 * Gson maps the user JSON onto these fields, with SerializedName translating the snake_case keys.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class UserResponse(
    val id: Int,
    val email: String,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("is_premium") val isPremium: Boolean,
    @SerializedName("public_id") val publicId: String? = null,
    val plan: String = "standard",
    @SerializedName("max_devices") val maxDevices: Int = 1,
)
