/*
 * Carries one analyze result: an active flag, total, direct and VPN app counts, and per-cell
 * decisions.
 */
package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

data class VeiOsAnalyzeResponse(
    val active: Boolean,
    @SerializedName("total_apps") val totalApps: Int,
    @SerializedName("direct_apps") val directApps: Int,
    @SerializedName("vpn_apps") val vpnApps: Int,
    val cells: List<VeiCellDecisionResponse>,
) {
    // Snake-case aliases matching the JSON field names
    val total_apps: Int get() = totalApps
    /**
     * Getter-only aliases have no backing field, so Gson neither reads nor writes them.
     */
    val direct_apps: Int get() = directApps
    val vpn_apps: Int get() = vpnApps
}
