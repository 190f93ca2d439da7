/*
 * Renders one row of a lazy device list: the row index picks a device from items, the device
 * counts as selected when its deviceId equals currentDeviceId, and it is shown as a
 * CompactDeviceCard whose callbacks are bound to that device.
 */
package com.pellatec.vpn

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pellatec.vpn.network.AccountDeviceItem

/**
 * Any index passed to content must lie within items.
 */
class DevicesItemContent(
    private val items: List<AccountDeviceItem>,
    private val lang: String,
    private val currentDeviceId: String?,
    private val onDeviceClick: Function1<AccountDeviceItem, Unit>,
    private val onDeleteClick: Function1<AccountDeviceItem, Unit>,
) {
    // Row content of the device list; the click callbacks are remembered per device
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val device = items[index]
        val selected = device.deviceId == currentDeviceId
        val onClick = remember(onDeviceClick, device) { { onDeviceClick(device) } }
        val onDelete = remember(onDeleteClick, device) { { onDeleteClick(device) } }
        CompactDeviceCard(lang, device, selected, onClick, onDelete)
    }
}
