package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class DeviceLimitDeviceItem(
    val id: Int,
    @SerializedName("device_name")
    val deviceName: String? = null,
    @SerializedName("is_guest")
    val isGuest: Boolean = false,
    @SerializedName("device_type")
    val deviceType: String? = null,
)
