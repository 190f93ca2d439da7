/*
 * Wraps a per-item key function as a lookup by list index.
 */
package com.pellatec.vpn

private class ItemKeyLookup(val key: (Any?) -> Any, val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
