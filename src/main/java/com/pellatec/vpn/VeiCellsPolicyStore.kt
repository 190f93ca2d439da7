/*
 * Reads per-app routing assignments, stored as one JSON string in a private SharedPreferences
 * file, and turns them into VeiCellRuntimePolicy objects. loadPolicies does all the parsing.
 * getPolicy, getDirectPackages, getVpnPackagesByServer and getRequiredServerIds each call it again
 * and derive their answer from the fresh list, so every call re-reads the latest stored blob.
 * clearRuntimePolicies removes only the assignment keys and leaves the veios_active flag
 * untouched.
 */
package com.pellatec.vpn

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads VeiCells assignments from a SharedPreferences blob.
 *
 * Storage shape (veios_preferences):
 *   veios_active               -> whether VeiOS is enabled
 *   veicells_assignments_json  -> JSON array of VeiCellRuntimePolicy
 *   veicells_direct_packages   -> removed together with the assignments
 */
class VeiCellsPolicyStore(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("veios_preferences", Context.MODE_PRIVATE)

    fun isVeiOsActive(): Boolean =
        prefs.getBoolean("veios_active", false)

    fun loadPolicies(): List<VeiCellRuntimePolicy> {
        // A missing key means no assignments were ever saved, and the result is an empty list
        // rather than an error.
        val raw = prefs.getString("veicells_assignments_json", null) ?: return emptyList()
        return try {
            val array = JSONArray(raw)
            val result = mutableListOf<VeiCellRuntimePolicy>()
            for (i in 0 until array.length()) {
                // Array items that are not objects are skipped one by one, so a single bad item
                // does not discard the rest.
                val obj = array.optJSONObject(i) ?: continue
                val packageName = obj.optString("package_name").trim()
                if (packageName.isBlank()) continue
                // Unknown route names fall back to the default VPN route.
                val route = runCatching {
                    // The stored name is uppercased before lookup, so "direct" resolves to DIRECT;
                    // a missing route key falls back to VPN_DEFAULT.
                    VeiCellRuntimeRoute.valueOf(obj.optString("route", "VPN_DEFAULT").uppercase())
                }.getOrDefault(VeiCellRuntimeRoute.VPN_DEFAULT)
                result += VeiCellRuntimePolicy(
                    packageName = packageName,
                    appName = obj.optNullableString("app_name"),
                    category = obj.optString("category", "GENERAL"),
                    serviceKey = obj.optNullableString("service_key"),
                    route = route,
                    serverId = obj.optNullableInt("server_id"),
                    serverName = obj.optNullableString("server_name"),
                    country = obj.optNullableString("country"),
                    countryCode = obj.optNullableString("country_code"),
                    reason = obj.optNullableString("reason")
                )
            }
            result
        } catch (e: Exception) {
            // If the text is not a valid JSON array, or any other exception occurs while building
            // the list, every entry is dropped.
            emptyList()
        }
    }

    /**
     * If two entries share a package name, the one earlier in the stored array wins.
     */
    fun getPolicy(packageName: String): VeiCellRuntimePolicy? =
        loadPolicies().firstOrNull { it.packageName == packageName }

    fun getDirectPackages(): Set<String> =
        loadPolicies().filter { it.route == VeiCellRuntimeRoute.DIRECT }
            .map { it.packageName }.toSet()

    /**
     * Policies without a server_id are left out, and duplicate package names under the same server
     * collapse into one.
     */
    fun getVpnPackagesByServer(): Map<Int, Set<String>> =
        loadPolicies()
            .filter { it.route != VeiCellRuntimeRoute.DIRECT && it.serverId != null }
            .groupBy({ it.serverId!! }, { it.packageName })
            .mapValues { it.value.toSet() }

    /**
     * DIRECT policies that carry a server_id are counted here too, because the route is not
     * checked.
     */
    fun getRequiredServerIds(): Set<Int> =
        loadPolicies().mapNotNull { it.serverId }.toSet()

    fun clearRuntimePolicies() {
        prefs.edit()
            .remove("veicells_assignments_json")
            .remove("veicells_direct_packages")
            .apply()
    }

    /**
     * Blank or whitespace-only values become null, as do absent keys and JSON null.
     */
    private fun JSONObject.optNullableString(key: String): String? =
        if (has(key) && !isNull(key)) optString(key).trim().takeIf { it.isNotEmpty() } else null

    /**
     * Int.MIN_VALUE serves as the failure marker, so a non-numeric value such as "abc" gives null.
     * optInt accepts numeric strings, so "12" gives 12.
     */
    private fun JSONObject.optNullableInt(key: String): Int? =
        if (has(key) && !isNull(key)) optInt(key, Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE } else null
}
