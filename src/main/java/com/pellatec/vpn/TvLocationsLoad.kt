/*
 * Forwards a TV location load to loadLocations, passing every argument unchanged and by name. The
 * caller's MutableState holders for the loading flag, error, recommended server, location list and
 * selected server are passed as the same objects, so any writes made there appear in the caller's
 * state.
 */
package com.pellatec.vpn

import androidx.compose.runtime.MutableState

private suspend fun tvLocationsLoad(
    authorization: String,
    isGuest: Boolean,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    recommendedServerId: MutableState<Int?>,
    locations: MutableState<List<VpnLocation>>,
    selectedServerId: MutableState<Int?>,
) = loadLocations(
    authorization = authorization,
    isGuest = isGuest,
    loading = loading,
    errorMessage = errorMessage,
    recommendedServerId = recommendedServerId,
    locations = locations,
    selectedServerId = selectedServerId,
)
