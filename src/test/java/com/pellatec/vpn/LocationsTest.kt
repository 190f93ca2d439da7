/*
 * Drives MainActivity under Robolectric against TestBackend to check the location list. The tests
 * cover an owner's pick being stored and surviving recreation, a connected owner reconnecting to a
 * new pick, a guest choosing from the guest list, session messages shown instead of the list, and
 * error texts mapped from status codes. Each UI test reaches the VPN screen through
 * restartSignedIn with a TestBackend token, then opens the list from the clickable "Ubicación"
 * card. Selected ids are read back from TokenManager and from MainActivity's fields.
 */
package com.pellatec.vpn

import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.RedeemInvitationRequest
import com.pellatec.vpn.network.TokenManager
import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

/** Phone: choosing a VPN location as owner, while connected and as guest; no session; the error texts. */
@RunWith(RobolectricTestRunner::class)
class LocationsTest {
    /**
     * JUnit builds the test instance before it applies rules, so this access to TestBackend.stub
     * runs before the rule launches MainActivity.
     */
    init {
        TestBackend.stub
    }

    /**
     * Launches MainActivity for each test and gives both Compose node queries and the activity
     * instance.
     */
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /** Opens the VPN screen with a saved session, then the list from its location card. */
    private fun openLocations(token: String, guest: Boolean = false) {
        app.restartSignedIn(token, guest)
        // Waiting for the unprotected status proves the VPN screen has loaded with the session
        // before the card is tapped.
        app.waitForText("Estás sin protección")
        // Matching text and click action together targets the card, not some other node that only
        // shows the word.
        app.onNode(hasText("Ubicación") and hasClickAction()).performClick()
    }

    /**
     * onNode fails when more than one node matches, so requiring a click action keeps
     * non-clickable texts with the same country name out of the match.
     */
    private fun tapLocation(country: String) = app.onNode(hasText(country) and hasClickAction()).performClick()

    @Test
    fun ownerPicksALocationThatStaysSelected() {
        openLocations(TestBackend.token(TestBackend.account(premium = true)))
        app.waitForText("Todas las ubicaciones")
        val texts = app.screenTexts()
        // The slice from the recommended header to the all-locations header pins the order: the
        // recommended block holds exactly Germany, Frankfurt and the default label.
        assertEquals(listOf("Ubicación recomendada", "Germany", "Frankfurt", "Predeterminado", "Todas las ubicaciones"),
            texts.subList(texts.indexOf("Ubicación recomendada"), texts.indexOf("Todas las ubicaciones") + 1))
        assertTrue(texts.containsAll(listOf("Netherlands", "United States", "Spain", "Madrid")))
        // Two nodes show Germany with the selected description, so Germany is the starting
        // selection wherever it appears.
        app.onAllNodes(hasText("Germany") and hasContentDescription("Seleccionada")).assertCountEquals(2)

        // Picking Spain updates the card to "Spain • Madrid" and stores id 4 through TokenManager,
        // the same id the unreachable-row test uses for Spain.
        tapLocation("Spain")
        app.waitForText("Spain • Madrid")
        assertEquals(4, TokenManager(app.activity).getSelectedServerId())
        // The choice must still show after recreate, and the reopened list must mark Spain as
        // selected.
        app.activityRule.scenario.recreate()
        app.waitForText("Spain • Madrid")
        app.onNode(hasText("Ubicación") and hasClickAction()).performClick()
        app.waitForText("Todas las ubicaciones")
        app.onNode(hasText("Spain") and hasContentDescription("Seleccionada")).assertExists()
    }

    @Test
    fun connectedOwnerReconnectsToTheNewLocation() {
        app.restartSignedIn(TestBackend.token(TestBackend.account(premium = true)))
        // The state reaches connected before the location changes, so the pick below runs while
        // connected.
        app.onNodeWithContentDescription("Desconectado").performClick()
        app.grantVpnConsent()
        app.waitForText("Conectado")

        app.onNode(hasText("Ubicación") and hasClickAction()).performClick()
        app.waitForText("Netherlands")
        tapLocation("Netherlands")
        // A new pick while connected shows a connecting text with the new country and asks for VPN
        // consent again.
        app.waitForText("Conectando a Netherlands...")
        app.grantVpnConsent()
        app.waitForText("Conectado")
        assertEquals(VpnState.CONNECTED, app.activity.vpnState)
        // nl-ams-1 shows that the reconnect went to the Netherlands server and not to the previous
        // one.
        assertEquals("nl-ams-1", app.activity.assignedServerName)
        app.onNodeWithText("Netherlands • Amsterdam").assertExists()
    }

    @Test
    fun guestPicksFromTheGuestList() {
        val ownerToken = TestBackend.token(TestBackend.account(premium = true))
        // The guest token comes from a real invitation: the owner creates a code with its bearer
        // token, and redeeming it for guest-phone returns the guest's access token.
        val guestToken = runBlocking {
            val code = ApiClient.service.createInvitation("Bearer $ownerToken").code
            ApiClient.service.redeemInvitation(RedeemInvitationRequest(code, "guest-phone", "Guest")).accessToken
        }
        openLocations(guestToken, guest = true)
        app.waitForText("United States")
        tapLocation("United States")
        app.waitForText("United States • New York")
        // Id 3 is the United States row's id, and assignedMode "guest" shows that the selection
        // ran in guest mode.
        assertEquals(3, app.activity.selectedServerId)
        assertEquals("guest", app.activity.assignedMode)
    }

    @Test
    fun withoutSessionTheListShowsTheSessionMessage() {
        openLocations("expired-token")
        // This is the same text 401 maps to in errorMessagesByStatusCode. A retry is offered, and
        // the list header never appears.
        app.waitForText("La sesión ha vencido.")
        app.onNodeWithText("Reintentar").assertExists()
        assertFalse(app.screenTexts().contains("Todas las ubicaciones"))
        // A session dropped while the VPN screen shows: no request at all.
        app.onNodeWithContentDescription("Volver").performClick()
        // Clearing the token after going back leaves the VPN screen without a session, so tapping
        // the card shows the no-session text instead of the list.
        TokenManager(app.activity).clearToken()
        app.onNode(hasText("Ubicación") and hasClickAction()).performClick()
        app.waitForText("No se encontró una sesión activa.")
        assertFalse(app.screenTexts().contains("Todas las ubicaciones"))
    }

    @Test
    fun errorMessagesByStatusCode() {
        // Builds a Retrofit HttpException with the given status and an empty JSON body, which is
        // the input both mappers read.
        fun error(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody("application/json".toMediaType())))
        // In Spanish, toReadableMessage maps 401, 403, 404 and 503 to fixed texts, and puts the
        // code into the generic text for 500.
        assertEquals(
            listOf(
                "La sesión ha vencido.", "Tu plan Premium no está activo.", "No se encontró la configuración VPN.",
                "No hay servidores disponibles.", "Error del servidor. (500)."
            ),
            listOf(401, 403, 404, 503, 500).map { error(it).toReadableMessage("es") }
        )
        // An IOException gives the connection-failure text, here in English because "en" is
        // passed.
        assertEquals("Could not connect to the server.", IOException().toReadableMessage("en"))
        // Other exceptions show their own message. A message of only a space counts as blank and
        // falls back to the generic text.
        assertEquals("boom", IllegalStateException("boom").toReadableMessage("es"))
        assertEquals("Ocurrió un error inesperado.", IllegalStateException(" ").toReadableMessage("es"))
        // tvLocationReadableError has its own wording for each status and takes no language.
        assertEquals(
            listOf(
                "La sesión venció. Inicia sesión de nuevo.", "Tu cuenta no puede usar esta ubicación.",
                "La ubicación ya no está disponible.", "El servidor VPN no está disponible.", "Nuvora respondió con error 500."
            ),
            listOf(401, 403, 404, 503, 500).map { tvLocationReadableError(error(it)) }
        )
        assertEquals("No se pudo conectar con Nuvora.", tvLocationReadableError(IOException()))
        assertEquals("No se pudo cargar la ubicación.", tvLocationReadableError(IllegalStateException()))
    }

    @Test
    fun unreachableRowsIgnoreTaps() {
        // isReachable = false is the only thing that sets this row apart from a normal one.
        val spain = VpnLocation(4, "es-mad-1", "Spain", "Madrid", "ES", "amneziawg", isReachable = false)
        var taps = 0
        app.runOnUiThread {
            // setContent replaces the activity's UI with only this row, so the click below can
            // reach nothing but LocationItem.
            app.activity.setContent {
                LocationItem(spain, isSelected = false, isConnecting = false, compact = false, onClick = { taps++ })
            }
        }
        app.onNodeWithText("Spain").performClick()
        // The row still shows "No disponible" after the click, and onClick must not have run,
        // which the taps count checks below.
        app.onNodeWithText("No disponible").assertExists()
        // The TV grid's action keeps the activation request from an unreachable server too.
        val tvError = mutableStateOf<String?>(null)
        val selecting = mutableIntStateOf(0)
        // Every callback increments taps, so a call through any of them would show in the count.
        vpnLocationSelectAction(
            spain, CoroutineScope(EmptyCoroutineContext), selecting, false, "Bearer x",
            { taps++ }, { taps++ }, { taps++ }, tvError, mutableStateOf(null)
        )
        // Zero taps and an unchanged selecting counter show the action stopped before doing
        // anything. Only tvError receives the not-available text.
        assertEquals(0, taps)
        assertEquals(0, selecting.intValue)
        assertEquals("Esta ubicación no está disponible ahora.", tvError.value)
    }
}
