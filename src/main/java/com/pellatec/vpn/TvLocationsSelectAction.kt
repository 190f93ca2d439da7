/*
 * Handles a tap on a TV location by fetching a VPN config for that server in a coroutine. The tap
 * is ignored while another request is running or when the location is unreachable. The isGuest
 * flag chooses the guest or owner endpoint and its matching callback. selectingServerId works as a
 * busy flag shared across taps, where zero means idle.
 */
package com.pellatec.vpn

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.GuestVpnConfigResponse
import com.pellatec.vpn.network.VpnConfigResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class TvLocationsSelectAction(
    private val location: VpnLocation,
    private val scope: CoroutineScope,
    private val selectingServerId: MutableIntState,
    private val isGuest: Boolean,
    private val authorization: String,
    private val onGuestConfigLoaded: (GuestVpnConfigResponse) -> Unit,
    private val onOwnerConfigLoaded: (VpnConfigResponse) -> Unit,
    private val onLocationSelected: (VpnLocation) -> Unit,
    private val errorMessage: MutableState<String?>,
    private val selectedServerId: MutableState<Int>,
) : (() -> Unit) {
    override fun invoke() {
        if (selectingServerId.intValue != 0 || !location.isReachable) return
        // Marked before the coroutine is dispatched, so a second tap in between is ignored too.
        selectingServerId.intValue = location.serverId
        scope.launch {
            // Clears the error from an earlier attempt so it is not shown while the new request
            // runs.
            errorMessage.value = null
            try {
                if (isGuest) {
                    val response = ApiClient.service.getGuestVpnConfig(authorization, location.serverId)
                    onGuestConfigLoaded(response)
                } else {
                    val response = ApiClient.service.getVpnConfig(authorization, location.serverId)
                    onOwnerConfigLoaded(response)
                }
                // The selection is recorded only after the fetch and its callback finish without
                // throwing, so a failure leaves selectedServerId unchanged.
                selectedServerId.value = location.serverId
                onLocationSelected(location)
            } catch (error: Exception) {
                // Any exception from the request or from either callback becomes a readable
                // message instead of leaving the coroutine.
                errorMessage.value = tvLocationReadableError(error)
            } finally {
                // Runs on both success and failure, so the next tap is accepted again.
                selectingServerId.intValue = 0
            }
        }
    }
}
