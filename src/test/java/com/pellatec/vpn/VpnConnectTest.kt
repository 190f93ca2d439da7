/*
 * Tests the phone's VPN screen against TestBackend.stub and GoBackend under Robolectric. Most
 * tests sign in as a premium owner, a free owner or a redeemed guest, tap the power button and
 * grant VPN consent. They then check vpnState, connectionNote, the foreground service's intents
 * and its notification. The rest call handleHttpError, applyActualTunnelState and
 * formatNetworkSpeed directly. A switch set on TestBackend.stub is reset in finally, so a failing
 * wait does not carry it into later tests.
 */
package com.pellatec.vpn

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.RedeemInvitationRequest
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.amnezia.awg.backend.Tunnel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

/** The phone's power button: connect, disconnect, the notification, the plan and config checks, the public IP. */
@RunWith(RobolectricTestRunner::class)
class VpnConnectTest {
    init {
        TestBackend.stub
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private fun openVpnScreen(token: String, guest: Boolean = false) {
        app.restartSignedIn(token, guest)
        app.waitForText("Estás sin protección")
    }

    /**
     * Each nextStartedService call takes one recorded start intent off Robolectric's queue and
     * returns null once it is empty, which ends the sequence. Searching it consumes intents, so a
     * later call sees only intents not yet taken or started since.
     */
    private fun startedServices() = generateSequence { shadowOf(app.activity.application).nextStartedService }

    /** Power on, and grant Android's VPN consent when it is asked. */
    private fun connect() {
        app.onNodeWithContentDescription("Desconectado").performClick()
        app.grantVpnConsent()
        app.waitForText("Conectado")
        assertEquals(VpnState.CONNECTED, app.activity.vpnState)
    }

    @Test
    fun premiumOwnerConnectsWithNotificationAndDisconnects() {
        openVpnScreen(TestBackend.token(TestBackend.account(premium = true)))
        connect()
        app.clickButton("Ajustes")
        // Advances the main looper by three seconds so the connection timer can tick at least
        // three times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(app.activity.seconds >= 3)
        assertEquals(app.activity.totalDots, app.activity.activeDots)
        val start = startedServices().first { it.action == VpnForegroundService.ACTION_START }
        // Robolectric only records startService calls, so the service is built and started here by
        // hand with the recorded START intent, which makes it post its notification.
        Robolectric.buildService(VpnForegroundService::class.java, start).create().startCommand(0, 1)
        val manager = app.activity.getSystemService(NotificationManager::class.java)
        // The notification must name Germany, the country of a connection made with no location
        // chosen.
        assertEquals("País: Germany", shadowOf(manager).allNotifications.single().extras.getString("android.text"))

        // Recreated while connected, the app shows the tunnel's actual state.
        app.activityRule.scenario.recreate()
        app.waitForText("Conectado")
        assertTrue(app.activity.seconds >= 3)
        app.onNodeWithContentDescription("Conectado").performClick()
        app.waitForText("Desconectado")
        // Disconnecting must clear the timer, the speed text and every key in vpn_session_state,
        // and send the service a STOP intent.
        assertEquals(0, app.activity.seconds)
        assertEquals("0mb/s", app.activity.downloadSpeedText)
        assertTrue(startedServices().any { it.action == VpnForegroundService.ACTION_STOP })
        assertTrue(app.activity.getSharedPreferences("vpn_session_state", 0).all.isEmpty())
    }

    @Test
    fun freePlanOwnerStaysDisconnected() {
        openVpnScreen(TestBackend.token(TestBackend.account()))
        app.onNodeWithContentDescription("Desconectado").performClick()
        app.waitForText("Tu cuenta está en plan Free. Activa Premium para usar la VPN.")
        assertEquals(VpnState.DISCONNECTED, app.activity.vpnState)
    }

    @Test
    fun powerWhileCheckingCancelsTheConnection() {
        openVpnScreen(TestBackend.token(TestBackend.account(premium = true)))
        // The stand-in answers no request while the test holds it, so the second tap lands while CHECKING.
        synchronized(TestBackend.stub) {
            app.onNodeWithContentDescription("Desconectado").performClick()
            app.onNodeWithContentDescription("Comprobando").performClick()
        }
        app.waitForText("Desconectado")
        // A config that still arrived would start the connection within this time.
        assertTrue(runCatching { app.waitUntil(3_000) { app.activity.vpnState == VpnState.CONNECTING } }.isFailure)
    }

    @Test
    fun guestConnectsWithGuestConfig() {
        val ownerToken = TestBackend.token(TestBackend.account(premium = true))
        // runBlocking calls the suspending API directly: the owner creates an invitation, and a
        // new device redeems it for a guest token.
        val guestToken = runBlocking {
            val code = ApiClient.service.createInvitation("Bearer $ownerToken").code
            ApiClient.service.redeemInvitation(RedeemInvitationRequest(code, "guest-phone", "Guest")).accessToken
        }
        openVpnScreen(guestToken, guest = true)
        connect()
        // The connection must use the guest config, which the activity reports as assigned mode
        // guest.
        assertEquals("guest", app.activity.assignedMode)
    }

    @Test
    fun notificationDisconnectResetsTheScreen() {
        openVpnScreen(TestBackend.token(TestBackend.account(premium = true)))
        connect()
        // Sends the service ACTION_DISCONNECT directly, as from the notification, and expects the
        // activity's state to follow.
        Robolectric.buildService(
            VpnForegroundService::class.java,
            Intent(app.activity, VpnForegroundService::class.java).setAction(VpnForegroundService.ACTION_DISCONNECT)
        ).create().startCommand(0, 1)
        app.waitForText("Desconectado")
        assertEquals(VpnState.DISCONNECTED, app.activity.vpnState)
    }

    @Test
    fun refusedConfigShowsInvalidNote() {
        openVpnScreen(TestBackend.token(TestBackend.account(premium = true)))
        // brokenConfig makes the backend serve configs without PresharedKey; finally restores it
        // even when the wait fails.
        TestBackend.stub.brokenConfig = true
        try {
            app.onNodeWithContentDescription("Desconectado").performClick()
            app.waitForText("El conf asignado no parece una config AmneziaWG válida.")
        } finally {
            TestBackend.stub.brokenConfig = false
        }
    }

    @Test
    fun disconnectedScreenShowsPublicIp() {
        openVpnScreen(TestBackend.token(TestBackend.account()))
        // The backend's ipinfo answer gives the caller's loopback address and the country Local.
        app.waitForText("127.0.0.1 · Local")
    }

    @Test
    fun httpErrorsGiveNotesAndOnly401EndsTheSession() {
        openVpnScreen("expired-token")
        fun error(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody("application/json".toMediaType())))
        app.runOnUiThread { app.activity.handleHttpError(error(404)) }
        assertEquals("No hay configuración VPN disponible.", app.activity.connectionNote)
        // A 404 only sets a note and keeps the VPN screen.
        assertEquals(AppScreen.VPN, app.activity.currentScreen)
        app.runOnUiThread { app.activity.handleHttpError(error(401)) }
        assertEquals("La sesión venció.", app.activity.connectionNote)
        // Only the 401 sends the user back to the start screen.
        assertEquals(AppScreen.START, app.activity.currentScreen)
    }

    @Test
    fun downIsIgnoredWhileConnecting() {
        app.runOnUiThread {
            app.activity.vpnState = VpnState.CONNECTING
            // A DOWN report during CONNECTING leaves the state as it is, while the same report
            // when CONNECTED switches to DISCONNECTED.
            applyActualTunnelState(app.activity, Tunnel.State.DOWN)
            assertEquals(VpnState.CONNECTING, app.activity.vpnState)
            app.activity.vpnState = VpnState.CONNECTED
            applyActualTunnelState(app.activity, Tunnel.State.DOWN)
            assertEquals(VpnState.DISCONNECTED, app.activity.vpnState)
        }
    }

    @Test
    fun networkSpeedFormat() {
        // Worked numbers, in units of 1024: 500 B/s is under 1 KB and shows 0mb/s. 2048 is 2 KB,
        // and 1,572,864 is 1.5 × 1,048,576, so it shows 1.5mb/s.
        assertEquals("0mb/s", formatNetworkSpeed(500))
        assertEquals("2kb/s", formatNetworkSpeed(2048))
        assertEquals("1.5mb/s", formatNetworkSpeed(1_572_864))
    }
}
