/*
 * Adapts a per-item key function to an index-based key lookup over the given items list.
 */
package com.pellatec.vpn

internal class TvLocationsItemKeyLookup(
    private val key: ((Any) -> Any),
    private val items: List<Any>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
