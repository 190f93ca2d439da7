package com.pellatec.vpn

internal object TvLocationsDefaultContentType : ((Any?) -> Any?) {
    /**
     * Gives null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
