package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class DeviceManagementDeleteResponse(
    @SerializedName("devices_used")
    val devicesUsed: Int = 0,
    @SerializedName("can_retry_login")
    val canRetryLogin: Boolean = false,
)
