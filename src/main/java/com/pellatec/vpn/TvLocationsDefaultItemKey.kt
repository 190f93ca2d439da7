package com.pellatec.vpn

internal object TvLocationsDefaultItemKey : ((Any?) -> Any?) {
    /**
     * Gives null for every item, so no explicit per-item key is supplied.
     */
    override fun invoke(item: Any?): Any? = null
}
