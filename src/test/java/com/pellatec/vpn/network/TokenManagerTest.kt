package com.pellatec.vpn.network

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenManagerTest {
    private val tokens = TokenManager(ApplicationProvider.getApplicationContext())

    @Test
    fun ownerAndGuestSessions() {
        assertNull(tokens.getAuthorizationHeader())
        tokens.saveOwnerToken("abc")
        assertEquals("Bearer abc", tokens.getAuthorizationHeader())
        assertTrue(tokens.isOwnerSession())
        tokens.saveGuestToken("guest")
        assertTrue(tokens.isGuestSession())
        assertFalse(tokens.isOwnerSession())
    }

    @Test
    fun clearTokenDropsLocationButKeepsDeviceId() {
        val deviceId = tokens.getOrCreateDeviceId()
        tokens.saveOwnerToken("abc")
        tokens.saveSelectedLocation(7, "Alemania", "Berlín", "DE")
        tokens.clearToken()
        assertFalse(tokens.hasToken())
        assertNull(tokens.getSelectedServerId())
        assertNull(tokens.getSelectedCountryName())
        assertEquals(deviceId, tokens.getOrCreateDeviceId())
    }
}
