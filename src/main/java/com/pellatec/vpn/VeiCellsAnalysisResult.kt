/*
 * Wraps per-app routing decisions and derives package sets and counts from them on every access;
 * any route other than DIRECT counts as VPN.
 */
package com.pellatec.vpn

data class VeiCellsAnalysisResult(
    val decisions: List<VeiCellDecision>
) {
    val directPackages: Set<String>
        get() = decisions
            .filter { it.route == VeiCellRoute.DIRECT }
            .map { it.packageName }
            .toSet()

    val vpnPackages: Set<String>
        get() = decisions
            .filter { it.route != VeiCellRoute.DIRECT }
            .map { it.packageName }
            .toSet()

    /**
     * Counts decisions, while directApps and vpnApps count distinct packages, so two decisions for
     * one package give totalApps 2 but directApps or vpnApps 1.
     */
    val totalApps: Int
        get() = decisions.size

    val directApps: Int
        get() = directPackages.size

    val vpnApps: Int
        get() = vpnPackages.size
}
