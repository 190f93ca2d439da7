/*
 * Adapts a per-device content-type function to an index-based one by looking the index up in
 * items.
 */
package com.pellatec.vpn

import com.pellatec.vpn.network.AccountDeviceItem

class DevicesItemsContentTypeLookup(
    private val contentType: Function1<AccountDeviceItem, Any?>,
    private val items: List<AccountDeviceItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
