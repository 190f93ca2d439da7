/*
 * Combines the stored VeiCells policies with server configs supplied by the caller into a
 * VeiCellsRuntimePlan, wrapped in a VeiCellsPlanResult. The VeiOS flag is checked first, then the
 * stored policies, and either check can stop early with Disabled. Otherwise the plan is always
 * built and is returned as Ready or as MissingConfigs. summarize turns a finished plan into a
 * short status line.
 */
package com.pellatec.vpn

import com.pellatec.vpn.network.VpnConfigResponse

/**
 * Converts the persisted VeiCells assignments into a [VeiCellsRuntimePlan]:
 *   - DIRECT packages -> collected into the plan's direct package set
 *   - Server configs  -> valid entries of [vpnConfigs] keyed by serverId
 *   - Requirements    -> server IDs without a config are reported as missing
 */
class VeiCellsRouter(private val policyStore: VeiCellsPolicyStore) {

    fun buildPlan(vpnConfigs: List<VpnConfigResponse>): VeiCellsPlanResult {
        if (!policyStore.isVeiOsActive()) {
            return VeiCellsPlanResult.Disabled("VeiOS está desactivado.")
        }

        val policies = policyStore.loadPolicies()
        if (policies.isEmpty()) {
            return VeiCellsPlanResult.Disabled("No existen políticas VeiCells guardadas.")
        }

        // Configs with a non-positive serverId or blank text are dropped. If two configs share an
        // id, associateBy keeps the last one.
        val serverConfigs = vpnConfigs
            .filter { it.serverId > 0 && it.config.isNotBlank() }
            .associateBy(
                keySelector = { it.serverId },
                valueTransform = {
                    VeiCellServerConfig(
                        serverId = it.serverId,
                        serverName = it.serverName,
                        country = it.country,
                        countryCode = it.countryCode,
                        assignedIp = it.assignedIp,
                        configText = it.config
                    )
                }
            )

        val directPackages = policies
            .filter { it.route == VeiCellRuntimeRoute.DIRECT }
            .map { it.packageName }
            .toSet()

        // DIRECT bindings have their serverId cleared, so a server_id left on a DIRECT policy
        // never makes that server required.
        val bindings = policies.map { policy ->
            VeiCellRouteBinding(
                packageName = policy.packageName,
                route = policy.route,
                serverId = if (policy.route == VeiCellRuntimeRoute.DIRECT) null else policy.serverId,
                reason = policy.reason
            )
        }

        val plan = VeiCellsRuntimePlan(
            directPackages = directPackages,
            serverConfigs = serverConfigs,
            bindings = bindings
        )

        // For example, if bindings need servers 3 and 5 but configs exist only for 3, the result
        // is MissingConfigs({5}, plan).
        val missingServers = plan.requiredServerIds.filterNot { serverConfigs.containsKey(it) }.toSet()
        return if (missingServers.isEmpty()) {
            VeiCellsPlanResult.Ready(plan)
        } else {
            VeiCellsPlanResult.MissingConfigs(missingServers, plan)
        }
    }

    fun summarize(plan: VeiCellsRuntimePlan): String {
        val direct = plan.directPackages.size
        // Non-DIRECT bindings are counted even when they have no serverId, so this count can
        // exceed what the server total suggests.
        val vpn = plan.bindings.count { it.route != VeiCellRuntimeRoute.DIRECT }
        val servers = plan.requiredServerIds.size
        return "VeiCells plan · $direct DIRECT · $vpn VPN · $servers servidores"
    }
}
