/*
 * Models three outcomes of building a runtime plan: disabled with a reason, missing server configs
 * with a partial plan, or ready.
 */
package com.pellatec.vpn

sealed interface VeiCellsPlanResult {

    data class Disabled(
        val reason: String
    ) : VeiCellsPlanResult

    data class MissingConfigs(
        val missingServerIds: Set<Int>,
        val partialPlan: VeiCellsRuntimePlan
    ) : VeiCellsPlanResult

    data class Ready(
        val plan: VeiCellsRuntimePlan
    ) : VeiCellsPlanResult
}
