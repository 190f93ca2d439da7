/*
 * Adapts a per-item content-type function to an index-based lookup over the given items list.
 */
package com.pellatec.vpn

internal class TvLocationsItemContentTypeLookup(
    private val contentType: ((Any) -> Any?),
    private val items: List<Any>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
