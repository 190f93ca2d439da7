package com.pellatec.vpn

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.GuestVpnConfigResponse
import com.pellatec.vpn.network.VpnConfigResponse

/**
 * Selects a location: fetches its VPN config, records it as the selected location on success and
 * shows the error message on failure.
 */
private suspend fun runLocationSelection(
    location: VpnLocation,
    isGuest: Boolean,
    authorization: String,
    onGuestConfigLoaded: (GuestVpnConfigResponse) -> Unit,
    onOwnerConfigLoaded: (VpnConfigResponse) -> Unit,
    onLocationSelected: (VpnLocation) -> Unit,
    language: String,
    selectingServerId: MutableIntState,
    errorMessage: MutableState<String?>,
    selectedServerId: MutableState<Int?>,
) {
    // Marks this location's row as loading until the finally block resets it to 0.
    selectingServerId.intValue = location.serverId
    errorMessage.value = null
    try {
        if (isGuest) {
            val response = ApiClient.service.getGuestVpnConfig(authorization, location.serverId)
            onGuestConfigLoaded(response)
        } else {
            val response = ApiClient.service.getVpnConfig(authorization, location.serverId)
            onOwnerConfigLoaded(response)
        }
        // Reached only if the request and callback succeed; on failure the previous selection
        // stays.
        selectedServerId.value = location.serverId
        onLocationSelected(location)
    } catch (e: Exception) {
        // Exceptions thrown by the callbacks also land here.
        errorMessage.value = e.toReadableMessage(language)
    } finally {
        // Ends the "selecting" state whether the selection succeeded or not.
        selectingServerId.intValue = 0
    }
}
