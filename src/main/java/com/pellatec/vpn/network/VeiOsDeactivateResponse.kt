package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * The alias getter has no backing field, so Gson never fills it.
 */
data class VeiOsDeactivateResponse(
    val active: Boolean,
    @SerializedName("removed_cells") val removedCells: Int,
) {
    // Snake-case alias matching the JSON field name
    val removed_cells: Int get() = removedCells
}
