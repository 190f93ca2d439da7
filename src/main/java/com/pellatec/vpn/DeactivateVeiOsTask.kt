/*
 * Sends a bearer-authenticated deactivation request carrying the fixed value "primary". Callers
 * never see a failure, because every exception is caught here.
 */
package com.pellatec.vpn

import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.VeiOsDeactivateRequest

internal class DeactivateVeiOsTask(
    private val token: String
) {
    suspend fun run() {
        try {
            ApiClient.service.deactivateVeiOs(
                "Bearer $token",
                VeiOsDeactivateRequest("primary")
            )
        } catch (e: Exception) {
            // Los errores de red se ignoran
        }
    }
}
