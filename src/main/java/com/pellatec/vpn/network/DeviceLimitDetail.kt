package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class DeviceLimitDetail(
    val code: String? = null,
    val message: String? = null,
    @SerializedName("devices_used")
    val devicesUsed: Int = 0,
    @SerializedName("max_devices")
    val maxDevices: Int = 0,
    val devices: List<DeviceLimitDeviceItem> = emptyList(),
    @SerializedName("management_token")
    val managementToken: String = "",
)
