/*
 * Adapts a per-item span function for a lazy grid to an index-based form. The grid's span scope is
 * passed through unchanged, so the item function can read values such as maxLineSpan.
 */
package com.pellatec.vpn

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class TvLocationsItemSpanLookup(
    private val span: ((LazyGridItemSpanScope, Any) -> GridItemSpan),
    private val items: List<Any>,
) : ((LazyGridItemSpanScope, Int) -> GridItemSpan) {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
