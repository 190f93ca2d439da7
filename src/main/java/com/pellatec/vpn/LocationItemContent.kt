/*
 * Draws one row of a lazy location list by its index: a LocationItem whose selected and connecting
 * flags come from comparing server ids, then a spacer below it.
 */
package com.pellatec.vpn

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LocationItemContent(
    private val items: List<VpnLocation>,
    private val selectedServerId: Int?,
    private val selectingServerId: Int,
    private val compactLayout: Boolean,
    private val onLocationClick: (VpnLocation) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val location = items[index]
        LocationItem(
            location = location,
            isSelected = selectedServerId == location.serverId,
            isConnecting = selectingServerId == location.serverId,
            compact = compactLayout,
            onClick = { onLocationClick(location) },
        )
        Spacer(modifier = Modifier.height(if (compactLayout) 8.dp else 10.dp))
    }
}
