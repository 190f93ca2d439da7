/*
 * Fetches the VPN config for the selected server, from the guest endpoint in a guest session or
 * otherwise from the account endpoint after checking that the user is active and premium. The
 * network calls run in the caller's context, while each outcome is passed to a MainActivity
 * handler on the main dispatcher. A config counts as valid only when, after trimming, it is
 * non-empty and has both an [Interface] and a [Peer] section line.
 */
package com.pellatec.vpn

import com.pellatec.vpn.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun MainActivity.ensureDeviceConfig(token: String, startAfterReady: Boolean, showMessages: Boolean) {
    try {
        // Guest and account configs are separate response types, so their fields are copied out
        val id: Int
        val name: String?
        val serverId: Int
        val country: String?
        val city: String?
        val countryCode: String?
        val config: String
        if (tokenManager.isGuestSession()) {
            val response = ApiClient.service.getGuestVpnConfig(
                "Bearer $token",
                selectedServerId
            )
            id = response.id
            name = response.name
            serverId = response.serverId
            country = response.country
            city = response.city
            countryCode = response.countryCode
            config = response.config
        } else {
            ApiClient.service.getCurrentUser("Bearer $token").also {
                // Only an explicit false stops here; a null isActive lets the account through.
                if (it.isActive == false) {
                    withContext(Dispatchers.Main) {
                        handleInactiveUser()
                    }
                    // Because also is inline, this return leaves ensureDeviceConfig itself, so no
                    // config is requested.
                    return
                }

                if (it.isPremium == false) {
                    withContext(Dispatchers.Main) {
                        handleNonPremiumUser()
                    }
                    return
                }
            }

            val response = ApiClient.service.getVpnConfig(
                "Bearer $token",
                selectedServerId
            )
            id = response.id
            name = response.name
            serverId = response.serverId
            country = response.country
            city = response.city
            countryCode = response.countryCode
            config = response.config
        }
        val trimmed = config.trim()
        if (trimmed.isEmpty()) {
            withContext(Dispatchers.Main) { handleEmptyConfig() }
        } else {
            // Headers match ignoring case and surrounding spaces, so a line such as "  [peer] "
            // counts.
            val hasInterface = trimmed.lines().any { it.trim().equals("[Interface]", true) }
            val hasPeer = trimmed.lines().any { it.trim().equals("[Peer]", true) }
            if (hasInterface && hasPeer) {
                // Prefers city, then country, then name; a null or empty city with country "Spain"
                // yields "Spain".
                val serverNameToSave =
                    when {
                        !city.isNullOrEmpty() -> city
                        !country.isNullOrEmpty() -> country
                        else -> name
                    }
                withContext(Dispatchers.Main) {
                    handleValidConfig(
                        id,
                        trimmed,
                        serverNameToSave,
                        serverId,
                        country,
                        city,
                        countryCode,
                        startAfterReady,
                        showMessages
                    )
                }
            } else {
                withContext(Dispatchers.Main) { handleInvalidConfig() }
            }
        }
    } catch (e: HttpException) {
        // Listed before the general Exception catch so HTTP errors reach their own handler.
        withContext(Dispatchers.Main) { handleHttpError(e) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { handleError(e) }
    }
}
