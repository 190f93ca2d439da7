package com.pellatec.vpn

import androidx.compose.runtime.MutableState

/** Runs [loadLocations]. */
private suspend fun runLocationsLoad(
    authorization: String,
    language: String,
    isGuest: Boolean,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    recommendedServerId: MutableState<Int?>,
    locations: MutableState<List<VpnLocation>>,
    selectedServerId: MutableState<Int?>,
) = loadLocations(authorization, language, isGuest, loading, errorMessage, recommendedServerId, locations, selectedServerId)
