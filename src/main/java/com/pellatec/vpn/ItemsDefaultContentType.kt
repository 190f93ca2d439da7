/*
 * Content-type function that returns null for every item it gets.
 */
package com.pellatec.vpn

internal object ItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
