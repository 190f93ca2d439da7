/*
 * Keeps session state in a private SharedPreferences file: the access token with its owner or
 * guest type, a persistent device id, and the chosen VPN server location. Every write uses
 * apply(), so later reads see it at once while the disk write finishes in the background. Clearing
 * the token also clears the selected location, but the device id survives and is removed only by
 * resetDeviceId.
 */
package com.pellatec.vpn.network

import android.content.Context
import android.content.SharedPreferences

import java.util.UUID

/**
 * Хранит токен сессии, device_id и выбранную локацию.
 */
class TokenManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(
        "pellatec_session", Context.MODE_PRIVATE
    )

    companion object {
        const val SESSION_OWNER = "owner"
        const val SESSION_GUEST = "guest"
    }

    // ── Токен ────────────────────────────────────────────────────────────────

    /** Сохраняет токен как сессию владельца. */
    fun saveToken(token: String) = saveOwnerToken(token)

    /**
     * Token and session type go through one editor, so they are stored together; saveToken routes
     * here, making owner the default session type.
     */
    fun saveOwnerToken(token: String) {
        prefs.edit()
            .putString("access_token", token)
            .putString("session_type", SESSION_OWNER)
            .apply()
    }

    fun saveGuestToken(token: String) {
        prefs.edit()
            .putString("access_token", token)
            .putString("session_type", SESSION_GUEST)
            .apply()
    }

    fun getToken(): String? = prefs.getString("access_token", null)

    /**
     * A missing token and an empty one both give null; a token "abc" gives "Bearer abc".
     */
    fun getAuthorizationHeader(): String? {
        val t = getToken() ?: return null
        return if (t.isEmpty()) null else "Bearer $t"
    }

    fun getSessionType(): String? = prefs.getString("session_type", null)

    /**
     * With no stored session_type, both isOwnerSession and isGuestSession return false.
     */
    fun isOwnerSession(): Boolean = getSessionType() == SESSION_OWNER

    fun isGuestSession(): Boolean = getSessionType() == SESSION_GUEST

    fun hasToken(): Boolean = getToken()?.isNotEmpty() == true

    /**
     * Drops the token, session type and selected location but keeps device_id, so the same device
     * id is sent after the next login.
     */
    fun clearToken() {
        prefs.edit()
            .remove("access_token")
            .remove("session_type")
            .remove("selected_server_id")
            .remove("selected_country_name")
            .remove("selected_city_name")
            .remove("selected_country_code")
            .apply()
    }

    fun clearSession() = clearToken()

    // ── Device ID ────────────────────────────────────────────────────────────

    fun getOrCreateDeviceId(): String {
        // An empty stored id counts as missing and is replaced by a new random UUID, which later
        // calls then return.
        val existing = prefs.getString("device_id", null)
        if (!existing.isNullOrEmpty()) return existing
        val newId = UUID.randomUUID().toString()
        prefs.edit().putString("device_id", newId).apply()
        return newId
    }

    fun getDeviceId(): String? = prefs.getString("device_id", null)

    fun resetDeviceId() = prefs.edit().remove("device_id").apply()

    // ── Выбранная локация VPN ────────────────────────────────────────────────

    fun saveSelectedLocation(serverId: Int, countryName: String, cityName: String?, countryCode: String) {
        // A null city is stored as "", so after a save getSelectedCityName returns "" rather than
        // null.
        prefs.edit()
            .putInt("selected_server_id", serverId)
            .putString("selected_country_name", countryName)
            .putString("selected_city_name", cityName ?: "")
            .putString("selected_country_code", countryCode)
            .apply()
    }

    fun getSelectedServerId(): Int? {
        val id = prefs.getInt("selected_server_id", 0)
        // 0 is both the fallback and "no selection", so only positive ids count: a stored 0 or -3
        // returns null.
        return if (prefs.contains("selected_server_id") && id > 0) id else null
    }

    fun getSelectedCountryName(): String? = prefs.getString("selected_country_name", null)

    fun getSelectedCityName(): String? = prefs.getString("selected_city_name", null)

    fun getSelectedCountryCode(): String? = prefs.getString("selected_country_code", null)

    /**
     * Unlike clearToken, this leaves the token and session type in place.
     */
    fun clearSelectedLocation() {
        prefs.edit()
            .remove("selected_server_id")
            .remove("selected_country_name")
            .remove("selected_city_name")
            .remove("selected_country_code")
            .apply()
    }
}
