/*
 * Turns a per-device key function into an index-based one; the index must lie within items.
 */
package com.pellatec.vpn

import com.pellatec.vpn.network.AccountDeviceItem

class DevicesItemsKeyLookup(
    private val key: Function1<AccountDeviceItem, Any>,
    private val items: List<AccountDeviceItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
