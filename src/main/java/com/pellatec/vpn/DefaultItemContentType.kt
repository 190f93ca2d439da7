package com.pellatec.vpn

/**
 * Always returns null, so every item shares one content type.
 */
internal object DefaultItemContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
