package com.pellatec.vpn

import android.content.ClipboardManager
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.pellatec.vpn.TestBackend.PASSWORD
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.CreateAmneziaAccessRequest
import com.pellatec.vpn.network.LoginRequest
import com.pellatec.vpn.network.RedeemInvitationRequest
import com.pellatec.vpn.network.TokenManager
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Phone: the Devices and Invitation-keys screens opened from settings. */
@RunWith(RobolectricTestRunner::class)
class DevicesAndKeysTest {
    init {
        TestBackend.stub
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /** Scrolls the screen's list to a node, once it is loaded. */
    private fun scrollTo(matcher: SemanticsMatcher) =
        app.waitUntil(15_000) { runCatching { app.onNode(hasScrollAction()).performScrollToNode(matcher) }.isSuccess }

    /** Scrolls the screen's list to a row and clicks it. */
    private fun clickInList(text: String) {
        scrollTo(hasText(text))
        app.onNode(hasText(text) and hasClickAction()).performClick()
    }

    private fun startsWith(prefix: String) = SemanticsMatcher("text starts with $prefix") { node ->
        node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text.startsWith(prefix) }
    }

    /** Waits for a text starting with prefix and returns it. */
    private fun textStartingWith(prefix: String): String {
        app.waitUntil(15_000) { app.onAllNodes(startsWith(prefix)).fetchSemanticsNodes().isNotEmpty() }
        return app.onNode(startsWith(prefix)).fetchSemanticsNode().config[SemanticsProperties.Text].first { it.text.startsWith(prefix) }.text
    }

    /** The owner's token for this phone (its device_id), so the phone is "this device". */
    private fun phoneToken(email: String) = runBlocking {
        ApiClient.service.login(LoginRequest(email, PASSWORD, TokenManager(app.activity).getOrCreateDeviceId(), "Phone A", "android")).accessToken
    }

    /** Starts with a saved owner session, then opens a settings row. */
    private fun openFromSettings(token: String, row: String) {
        app.restartSignedIn(token)
        app.waitForText("Estás sin protección")
        app.clickButton("Ajustes")
        app.waitForText("Plan")
        app.clickButton(row)
    }

    /** Decodes the QR that the screen shows from the bitmap its image's painter draws. */
    private fun shownQrText(): String {
        val painter = app.onNodeWithContentDescription("Toca el QR para compartir").fetchSemanticsNode().layoutInfo.getModifierInfo()
            .firstNotNullOf { m -> m.modifier.javaClass.methods.find { it.name == "getPainter" }?.apply { isAccessible = true }?.invoke(m.modifier) as Painter? }
        val qr = painter.javaClass.getDeclaredField("image").apply { isAccessible = true }.get(painter) as ImageBitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.readPixels(it) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
    }

    @Test
    fun devicesListsBothMarksThisOneAndDeletesTheOther() {
        val email = TestBackend.account(premium = true)
        val token = phoneToken(email)
        runBlocking { ApiClient.service.login(LoginRequest(email, PASSWORD, "tablet-b", "Tablet B", "android")) }
        openFromSettings(token, "Dispositivos")
        app.waitForText("Tablet B")
        app.onNode(hasText("Phone A") and hasText("Este dispositivo")).assertExists()
        app.onNodeWithText("2 / 5 dispositivos").assertExists()
        // Every row, this device's too, has its delete button; the second is Tablet B's.
        app.onAllNodesWithContentDescription("Eliminar dispositivo").assertCountEquals(2)[1].performClick()
        app.waitForText("Se eliminará este dispositivo de tu cuenta:")
        app.clickButton("Eliminar")
        app.waitForText("1 / 5 dispositivos")
        app.onNodeWithText("Tablet B").assertDoesNotExist()
        assertEquals(listOf(TokenManager(app.activity).getDeviceId()), TestBackend.stub.deviceIds(email))
    }

    @Test
    fun pellatecKeyShowsAsTextAndQrCopiesAndIsRedeemedByAGuest() {
        val owner = TestBackend.account(premium = true)
        // The owner signed in elsewhere: this phone is the second device that redeems the key.
        openFromSettings(TestBackend.token(owner), "Generar claves de invitación")
        clickInList("Formato PellaTec VPN")
        clickInList("Genera QR y clave vpn://")
        scrollTo(hasContentDescription("Toca el QR para compartir"))
        val code = textStartingWith("pellatec:")
        assertEquals(code, shownQrText())
        clickInList("Copiar clave")
        assertEquals(code, app.activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        app.onNodeWithContentDescription("Volver").performClick()
        app.clickButton("Cerrar sesión")
        app.clickButton("Entrar como invitado")
        app.onNodeWithText("pellatec:...").performTextInput(code)
        app.clickButton("Activar acceso")
        app.waitForText("Estás sin protección")
        assertTrue(TokenManager(app.activity).isGuestSession())
        assertTrue(TokenManager(app.activity).getDeviceId() in TestBackend.stub.deviceIds(owner))
    }

    @Test
    fun amneziaAccessForALocationIsListedAndDeleted() {
        val email = TestBackend.account(premium = true)
        openFromSettings(phoneToken(email), "Generar claves de invitación")
        clickInList("Formato AmneziaVPN")
        app.waitForText("Netherlands • Amsterdam")
        clickInList("Netherlands • Amsterdam")
        clickInList("Genera QR y clave vpn://")
        app.waitForText("Revisa el nombre del usuario.")
        app.onNode(hasSetTextAction()).performTextInput("Bob")
        clickInList("Genera QR y clave vpn://")
        val config = String(Base64.getUrlDecoder().decode(textStartingWith("vpn://").removePrefix("vpn://")))
        assertTrue(config.contains("Endpoint = nl-ams-1.vpn.pellatec.test"))
        scrollTo(hasText("Acceso AmneziaVPN"))
        app.onNodeWithContentDescription("Eliminar dispositivo").performScrollTo().performClick()
        app.clickButton("Eliminar")
        app.waitForText("Acceso eliminado")
        app.waitUntil(15_000) { app.onAllNodes(hasText("Acceso AmneziaVPN")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf(TokenManager(app.activity).getDeviceId()), TestBackend.stub.deviceIds(email))
    }

    @Test
    fun openingAnAccessShowsItsKeyOrThePrivateKeyNotice() {
        val email = TestBackend.account(premium = true)
        val token = phoneToken(email)
        val amneziaKey = runBlocking {
            val code = ApiClient.service.createInvitation("Bearer $token").code
            ApiClient.service.redeemInvitation(RedeemInvitationRequest(code, "guest-phone", "Guest Phone"))
            ApiClient.service.createAmneziaAccess("Bearer $token", CreateAmneziaAccessRequest(deviceName = "Bob", serverId = 1)).vpn.amneziaVpnKey
        }
        openFromSettings(token, "Generar claves de invitación")
        clickInList("Invitado · PellaTec VPN")
        app.waitForText("Clave privada")
        app.onNodeWithText(appText("es", "private_key_notice")).assertExists()
        app.clickButton("Cerrar")
        clickInList("Acceso AmneziaVPN")
        assertEquals(amneziaKey, textStartingWith("vpn://"))
    }

    @Test
    fun keyErrorsByStatusCode() {
        openFromSettings(phoneToken(TestBackend.account(premium = true)), "Generar claves de invitación")
        clickInList("Formato PellaTec VPN")
        // A premium account has two guest slots; a third key finds none (409).
        repeat(3) {
            clickInList("Genera QR y clave vpn://")
            app.waitUntil(15_000) { app.onAllNodes(hasText("Generando...")).fetchSemanticsNodes().isEmpty() }
        }
        app.waitForText("No quedan espacios disponibles.")
        assertEquals("subscription_denied", accessErrorKey(403))
        assertEquals("check_username", accessErrorKey(422))
        assertEquals("peer_create_error", accessErrorKey(502))
        assertEquals("access_generate_error", accessErrorKey(500))
    }

    @Test
    fun expiredSessionOnDevicesEndsOnStartWithTokenCleared() {
        TokenManager(app.activity).saveOwnerToken("expired-token")
        app.runOnUiThread { app.activity.currentScreen = AppScreen.DEVICES }
        app.waitUntil(15_000) { app.activity.currentScreen == AppScreen.START }
        assertFalse(TokenManager(app.activity).hasToken())
    }
}
