/*
 * Returns null as the content type for every item, whatever its value.
 */
package com.pellatec.vpn

class DevicesItemsDefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
