package com.pellatec.vpn.network

/**
 * Error body of a 409 login: {"detail": {...}}.
 */
data class DeviceLimitErrorEnvelope(
    val detail: DeviceLimitDetail? = null,
)
