/*
 * Renders one cell of a TV location grid from shared Compose state. Each call picks the location
 * by index and compares its serverId with the selected, recommended and in-progress ids to set the
 * card's flags. Clicks go to vpnLocationSelectAction along with the state holders it updates.
 */
package com.pellatec.vpn

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.pellatec.vpn.network.GuestVpnConfigResponse
import com.pellatec.vpn.network.VpnConfigResponse
import kotlinx.coroutines.CoroutineScope

internal class TvLocationGridItem(
    private val items: List<VpnLocation>,
    private val firstCardFocus: FocusRequester,
    private val coroutineScope: CoroutineScope,
    private val isGuest: Boolean,
    private val authorization: String,
    private val onGuestConfigLoaded: (GuestVpnConfigResponse) -> Unit,
    private val onOwnerConfigLoaded: (VpnConfigResponse) -> Unit,
    private val onLocationSelected: (VpnLocation) -> Unit,
    private val locations: MutableState<List<VpnLocation>>,
    private val selectedServerId: MutableState<Int?>,
    private val recommendedServerId: MutableState<Int?>,
    private val selectingServerId: MutableIntState,
    private val errorMessage: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val location = items[index]
        // Position in the full locations list, not in items, so only the card equal to that list's
        // first entry gets the focus requester. indexOf returns -1 when the location is absent, so
        // a filtered items list may have no card with it.
        val locationIndex = locations.value.indexOf(location)
        val selected = selectedServerId.value == location.serverId
        val optimal = recommendedServerId.value == location.serverId
        // While a selection runs, selectingServerId holds that server's id, so only its card shows
        // busy and every card is disabled.
        val selecting = selectingServerId.value == location.serverId
        // 0 means no selection is in progress
        val enabled = selectingServerId.intValue == 0 && location.isReachable
        TvLocationCard(
            location = location,
            isCurrent = selected,
            isRecommended = optimal,
            isBusy = selecting,
            enabled = enabled,
            onClick = remember(
                location,
                coroutineScope,
                isGuest,
                authorization,
                onGuestConfigLoaded,
                onOwnerConfigLoaded,
                onLocationSelected
            ) {
                {
                    // The state holders are passed instead of their values, so the action can
                    // write selectingServerId, errorMessage and selectedServerId, and the click
                    // reads their current values when it runs.
                    vpnLocationSelectAction(
                        location = location,
                        scope = coroutineScope,
                        selectingServerId = selectingServerId,
                        isGuest = isGuest,
                        authorization = authorization,
                        onGuestConfigLoaded = onGuestConfigLoaded,
                        onOwnerConfigLoaded = onOwnerConfigLoaded,
                        onLocationSelected = onLocationSelected,
                        errorMessage = errorMessage,
                        selectedServerId = selectedServerId
                    )
                }
            },
            modifier = if (locationIndex == 0) Modifier.focusRequester(firstCardFocus) else Modifier
        )
    }
}
