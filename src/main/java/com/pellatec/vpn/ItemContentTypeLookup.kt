/*
 * Wraps a per-item content-type function as a lookup by list index.
 */
package com.pellatec.vpn

private class ItemContentTypeLookup(val contentType: (Any?) -> Any?, val items: List<*>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
