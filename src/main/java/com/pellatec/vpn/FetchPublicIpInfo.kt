/*
 * Looks up the device's public IP address and country with one HTTP GET run on the IO dispatcher,
 * returning them as a pair, or null on any failure.
 */
package com.pellatec.vpn

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun fetchPublicIpInfo(): Pair<String, String>? =
    withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null

        try {
            // The pellatec.ipinfo.url system property overrides the default endpoint, and both
            // timeouts are six seconds.
            connection = (URL(System.getProperty("pellatec.ipinfo.url") ?: "https://ipwho.is/").openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 6000
                readTimeout = 6000
                useCaches = false
                setRequestProperty("Accept", "application/json")
            }

            if (connection.responseCode !in 200..299) return@withContext null

            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)
            // A reply with no success flag counts as success; only an explicit false rejects it.
            if (!json.optBoolean("success", true)) return@withContext null

            val ip = json.optString("ip").trim()
            val country = json.optString("country").trim()
            // Country may be empty; only a blank IP yields null.
            if (ip.isBlank()) null else ip to country
        } catch (e: Exception) {
            Log.w("PellaTec", "No se pudo obtener la IP pública", e)
            null
        } finally {
            connection?.disconnect()
        }
    }
