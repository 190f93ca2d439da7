/*
 * Runs MainActivity with a 1280x720 landscape television configuration and checks the TV flows.
 * These are the start screen, e-mail login, QR login approved from a phone after one bad poll
 * reply, form registration after one bad reply, the home power button and timer, settings with
 * logout, QR error texts, and polling that stops when login is left. tvDevice runs before the
 * activity rule, so UiModeManager already reports the television mode at launch. QR polling
 * depends on the main looper's clock, so waitWhileTimePasses advances it while waiting.
 * TestBackend.stub.malformedOnce names request paths whose next reply is spoiled once, and each
 * entry is removed when used.
 */
package com.pellatec.vpn

import android.app.UiModeManager
import android.content.res.Configuration
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.pellatec.vpn.TestBackend.PASSWORD
import com.pellatec.vpn.network.TokenManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response

/**
 * Robolectric's UiModeManager does not follow the "television" qualifier; this rule tells it the UI mode type the
 * qualifier gave the configuration, before the activity starts.
 */
val tvDevice = TestRule { base, _ ->
    object : Statement() {
        // Sets the shadow UiModeManager's mode type to the type bits of the configuration the
        // qualifiers built. It then runs the wrapped statement, which includes launching the
        // activity.
        override fun evaluate() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.getSystemService(UiModeManager::class.java))
                .setCurrentModeType(app.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK)
            base.evaluate()
        }
    }
}

const val TV_QUALIFIERS = "w1280dp-h720dp-land-television"

/** TV: start, log in by e-mail or QR, create an account, the TV home, TV settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvAppTest {
    init {
        TestBackend.stub
    }

    /**
     * Order 0 makes tvDevice wrap the activity rule, so the mode is set before MainActivity
     * starts.
     */
    @get:Rule(order = 0)
    val tv = tvDevice

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /** Waits while the main looper's clock runs, as the TV's polling needs. */
    private fun waitWhileTimePasses(condition: () -> Boolean) = app.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        condition()
    }

    private fun openHome(token: String) {
        app.restartSignedIn(token)
        app.waitForText("Desconectado")
    }

    /** Opens the login screen and waits for its QR session. */
    private fun openLogin(): String {
        app.clickButton("Iniciar Sesión")
        // The matrix fills once the QR session arrives. The loading text must then be gone, and
        // the !! requires a session id.
        app.waitUntil(15_000) { app.activity.tvLoginQrMatrix.isNotEmpty() }
        app.onNodeWithText("Generando QR...").assertDoesNotExist()
        return app.activity.tvLoginSessionId!!
    }

    /** What a phone's browser sends after scanning the QR. */
    private fun approveOnPhone(sessionId: String, email: String): Int {
        // Both values are URL-encoded, as a form body needs, so characters such as @ and + reach
        // the stub intact.
        val form = "email=${URLEncoder.encode(email, "UTF-8")}&password=${URLEncoder.encode(PASSWORD, "UTF-8")}"
        // Posts to the stub's login URL for this session and returns the HTTP status, closing the
        // connection after reading it.
        return (URL(TestBackend.stub.tvLoginUrl(sessionId)).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            outputStream.use { it.write(form.toByteArray()) }
            responseCode.also { disconnect() }
        }
    }

    @Test
    fun startsOnTvStartScreen() {
        app.onNodeWithText("Bienvenido a").assertExists()
        // The start screen offers a clickable Crear Cuenta button.
        app.onNode(hasText("Crear Cuenta") and hasClickAction()).assertExists()
    }

    @Test
    fun emailLoginOrWrongPassword() {
        val email = TestBackend.account()
        openLogin()
        // Index 0 is the e-mail field and index 1 the password. The password is cleared before the
        // right one is typed.
        app.onAllNodes(hasSetTextAction())[0].performTextInput(email)
        app.onAllNodes(hasSetTextAction())[1].performTextInput("wrong-password")
        app.clickButton("Iniciar Sesión")
        app.waitForText("Correo o contraseña incorrectos.")
        app.onAllNodes(hasSetTextAction())[1].performTextClearance()
        app.onAllNodes(hasSetTextAction())[1].performTextInput(PASSWORD)
        app.clickButton("Iniciar Sesión")
        app.waitForText("Desconectado")
        assertEquals(AppScreen.VPN, app.activity.currentScreen)
        // Exactly one device, this install's id, is registered after the failed and successful
        // attempts.
        assertEquals(listOf(TokenManager(app.activity).getOrCreateDeviceId()), TestBackend.stub.deviceIds(email))
    }

    @Test
    fun qrLoginApprovedOnPhoneAfterAFailedPollOpensHome() {
        val email = TestBackend.account()
        val sessionId = openLogin()
        val status = "api/tv-auth/session/$sessionId/status"
        // The next status poll gets a malformed reply. Waiting until the stub has used it up
        // proves the TV polled through that failure.
        TestBackend.stub.malformedOnce += status
        waitWhileTimePasses { status !in TestBackend.stub.malformedOnce }
        assertEquals(200, approveOnPhone(sessionId, email))
        // The TV sees the approval only on a later poll, so the looper clock must keep moving.
        waitWhileTimePasses { app.activity.currentScreen == AppScreen.VPN }
        app.waitForText("Desconectado")
        assertEquals(AppScreen.VPN, app.activity.currentScreen)
        assertTrue(TokenManager(app.activity).hasToken())
        assertEquals(listOf(TokenManager(app.activity).getOrCreateDeviceId()), TestBackend.stub.deviceIds(email))
    }

    @Test
    fun createAccountWithFormOpensHome() {
        val email = TestBackend.newEmail()
        app.clickButton("Crear Cuenta")
        // Registration also builds a QR first, and the form is filled only after the loading text
        // is gone.
        app.waitUntil(15_000) { app.activity.tvCreateQrMatrix.isNotEmpty() }
        app.onNodeWithText("Generando QR...").assertDoesNotExist()
        app.onAllNodes(hasSetTextAction())[0].performTextInput(email)
        app.onAllNodes(hasSetTextAction())[1].performTextInput(PASSWORD)
        app.onAllNodes(hasSetTextAction())[2].performTextInput(PASSWORD)
        // Only the first register request gets a bad reply. The form shows the generic creation
        // error, and the second tap succeeds.
        TestBackend.stub.malformedOnce += "api/auth/register"
        app.clickButton("Crear Cuenta")
        app.waitForText("Ocurrió un error creando la cuenta.")
        app.clickButton("Crear Cuenta")
        app.waitForText("Desconectado")
        assertEquals(listOf(TokenManager(app.activity).getOrCreateDeviceId()), TestBackend.stub.deviceIds(email))
    }

    @Test
    fun homePowerConnectsAndDisconnectsAndOpensLocations() {
        openHome(TestBackend.token(TestBackend.account(premium = true)))
        app.onNodeWithContentDescription("Conectar VPN").performClick()
        app.grantVpnConsent()
        app.waitForText("Conectado")
        // Advancing the Compose main clock by 3 s moves the connection timer to 00:00:03.
        app.mainClock.advanceTimeBy(3_000)
        app.onNodeWithText("00:00:03").assertExists()
        app.onNodeWithContentDescription("Desconectar VPN").performClick()
        app.waitForText("Desconectado")
        assertEquals(VpnState.DISCONNECTED, app.activity.vpnState)
        app.clickButton("Ubicación")
        // The Ubicación button opens the LOCATIONS screen with its Recomendado section.
        app.waitForText("Recomendado")
        assertEquals(AppScreen.LOCATIONS, app.activity.currentScreen)
    }

    @Test
    fun settingsShowAccountAndLogOut() {
        val email = TestBackend.account(premium = true)
        openHome(TestBackend.token(email))
        app.clickButton("Ajustes")
        // TV settings show the full e-mail, unlike the phone's masked one.
        app.waitForText(email)
        app.onNodeWithText("Premium").assertExists()
        app.clickButton("Cerrar sesión")
        app.waitForText("Bienvenido a")
        assertEquals(AppScreen.START, app.activity.currentScreen)
        assertFalse(TokenManager(app.activity).hasToken())
    }

    @Test
    fun qrErrorMessagesByStatusCode() {
        fun error(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody("application/json".toMediaType())))
        // For login, 502 and 503 have their own texts, and 500 gets the generic start failure.
        // Register works the same with 404.
        val login = mapOf(502 to "No se pudo generar el código QR.", 503 to "El inicio por QR no está disponible.",
            500 to "No se pudo iniciar el acceso por QR.")
        val register = mapOf(502 to "No se pudo generar el código QR.", 503 to "El registro por QR no está disponible.",
            404 to "No se pudo iniciar el registro por QR.")
        // The calls run on the UI thread because they read and write the activity's fields
        // directly.
        app.runOnUiThread {
            with(app.activity) {
                login.forEach { (code, text) ->
                    tvLoginQrMatrix = listOf("1")
                    showTvLoginQrError(error(code))
                    assertEquals(text, loginError)
                    assertTrue(tvLoginQrMatrix.isEmpty())
                }
                register.forEach { (code, text) ->
                    tvCreateQrMatrix = listOf("1")
                    showTvRegisterQrError(error(code))
                    assertEquals(text, createAccountError)
                    assertTrue(tvCreateQrMatrix.isEmpty())
                }
            }
        }
    }

    @Test
    fun qrPollingStopsOnLeavingLogin() {
        val email = TestBackend.account()
        val sessionId = openLogin()
        app.clickButton("Volver")
        app.waitForText("Bienvenido a")
        // Leaving login drops both the session id and the QR.
        assertNull(app.activity.tvLoginSessionId)
        assertTrue(app.activity.tvLoginQrMatrix.isEmpty())
        // The phone still approves the session, so only stopped polling can keep the TV signed
        // out.
        assertEquals(200, approveOnPhone(sessionId, email))
        // Five seconds of the TV's clock: two poll intervals.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(100) }
        app.waitForIdle()
        // The screen, the token and the account's devices must all stay unchanged, even though the
        // session was approved.
        assertEquals(AppScreen.START, app.activity.currentScreen)
        assertFalse(TokenManager(app.activity).hasToken())
        assertTrue(TestBackend.stub.deviceIds(email).isEmpty())
    }
}
