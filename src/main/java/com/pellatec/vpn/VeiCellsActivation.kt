/*
 * Sends each per-app routing decision to the analysis endpoint and saves the returned cell
 * assignments and direct-route packages to preferences. It then updates activity state on the main
 * thread and moves on to prepareVeiCellsRuntimePlan. Any failure, including one from that last
 * step, ends in a connection note instead. HTTP errors are mapped by status code, I/O errors get a
 * fixed text, and other exceptions show their message.
 */
package com.pellatec.vpn

import android.content.SharedPreferences
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.VeiOsAnalyzeRequest
import com.pellatec.vpn.network.VeiOsAppInput
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.runVeiCellsActivation(
    result: VeiCellsAnalysisResult,
    token: String,
    prefs: SharedPreferences,
    baselineManualPackages: Set<String>,
) {
    try {
        // Category and route are sent by their names, in the same order as result.decisions.
        val appInputs = result.decisions.map { decision ->
            VeiOsAppInput(
                decision.packageName,
                decision.appName,
                decision.category.name,
                decision.route.name,
            )
        }
        val response = ApiClient.service.analyzeWithVeiOs(
            "Bearer $token",
            VeiOsAnalyzeRequest("primary", appInputs),
        )
        // Route matching ignores case, so "direct" also counts, and toSet merges packages that
        // appear twice.
        val directPackages = response.cells
            .filter { it.route.equals("DIRECT", ignoreCase = true) }
            .map { it.packageName }
            .toSet()

        // For a cell with no server, the server_* values are null, and org.json drops a key put
        // with null, so those keys are simply missing.
        val assignments = JSONArray()
        response.cells.forEach { cell ->
            assignments.put(
                JSONObject()
                    .put("package_name", cell.packageName)
                    .put("app_name", cell.appName)
                    .put("category", cell.category)
                    .put("service_key", cell.serviceKey)
                    .put("route", cell.route)
                    .put("server_id", cell.server?.id)
                    .put("server_name", cell.server?.name)
                    .put("country", cell.server?.country)
                    .put("country_code", cell.server?.countryCode)
                    .put("reason", cell.reason)
            )
        }

        // apply() writes in the background. Preferences are saved before the in-memory state below
        // changes.
        prefs.edit()
            .putBoolean("veios_active", response.active)
            .putStringSet("manual_excluded_before_veios", baselineManualPackages)
            .putStringSet("veicells_direct_packages", directPackages)
            .putString("veicells_assignments_json", assignments.toString())
            .apply()

        withContext(Dispatchers.Main) {
            veiOsActive = response.active
            veiCellsDirectPackages = directPackages
            // The union keeps manual exclusions. For example, {a} + {a, b} gives {a, b}.
            updateExcludedApps(baselineManualPackages + directPackages)
            connectionNote = "VeiOS eligió las Cells. Descargando rutas..."
        }

        prepareVeiCellsRuntimePlan(
            token,
            response.totalApps,
            response.directApps,
            response.vpnApps,
        )
    } catch (error: HttpException) {
        withContext(Dispatchers.Main) {
            connectionNote = when (error.code()) {
                401 -> "La sesión venció. Inicia sesión nuevamente."
                403 -> "VeiOS requiere una cuenta Premium activa."
                503 -> "VeiOS no encontró servidores disponibles."
                else -> "App Intelligence Engine respondió con error ${error.code()}."
            }
        }
    } catch (error: IOException) {
        withContext(Dispatchers.Main) {
            connectionNote = "No se pudo contactar App Intelligence Engine."
        }
    } catch (error: Exception) {
        withContext(Dispatchers.Main) {
            connectionNote = "No se pudo activar VeiOS: ${error.message ?: "error desconocido"}"
        }
    }
}
