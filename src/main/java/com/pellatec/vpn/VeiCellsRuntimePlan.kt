package com.pellatec.vpn

/**
 * The computed VeiCells tunnel plan: direct packages, the available server
 * configs and the per-package route bindings.
 */
data class VeiCellsRuntimePlan(
    val directPackages: Set<String>,
    val serverConfigs: Map<Int, VeiCellServerConfig>,
    val bindings: List<VeiCellRouteBinding>
) {
    /**
     * Recomputed on each access; bindings with a null serverId contribute nothing.
     */
    val requiredServerIds: Set<Int>
        get() = bindings.mapNotNull { it.serverId }.toSet()

    val vpnPackagesByServer: Map<Int, Set<String>>
        get() = bindings
            .filter { it.route != VeiCellRuntimeRoute.DIRECT }
            .filter { it.serverId != null }
            .groupBy(
                keySelector = { it.serverId!! },
                valueTransform = { it.packageName }
            ).mapValues { (_, packages) -> packages.toSet() }

    /**
     * True when every server that a binding needs has its config.
     */
    val isComplete: Boolean
        get() = requiredServerIds.all { serverConfigs.containsKey(it) }
}
