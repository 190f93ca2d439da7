/*
 * Covers the phone settings screen reached from a saved session. The tests check the account
 * card's masked e-mail and numeric id, the unread dot on the bell, language switching that
 * persists across recreation, logout for owner and guest, the news list and sheet, the support
 * sheet, the news notification service and expired sessions. openSettings reuses the VPN-screen
 * start, then taps the nav bar. publicDigits and bellHasDot read the backend and the drawn pixels,
 * so assertions check what the user sees. News is seeded with TestBackend.stub.addNews, and read
 * state is checked back on the stub.
 */
package com.pellatec.vpn

import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.RedeemInvitationRequest
import com.pellatec.vpn.network.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Phone settings: the account card, language, logout, news, support and the news notification. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The stub is accessed when the instance is built, before the rule starts the activity.
     */
    init {
        TestBackend.stub
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /** Starts with a saved session on the VPN screen, then opens settings from its nav bar. */
    private fun openSettings(token: String, guest: Boolean = false) {
        app.restartSignedIn(token, guest)
        app.waitForText("Estás sin protección")
        app.clickButton("Ajustes")
    }

    /**
     * Fetches the current user and keeps only the digits of publicId. The !! fails the test if the
     * account has none.
     */
    private fun publicDigits(token: String) = runBlocking { ApiClient.service.getCurrentUser("Bearer $token") }
        .publicId!!.filter { it.isDigit() }

    /** The bell's dot is drawn in the accent colour; the bell itself is white. */
    private fun bellHasDot(): Boolean {
        val view = app.activity.window.decorView
        // Draws the whole window into a bitmap. Real pixels need GraphicsMode NATIVE, which the
        // test using this sets.
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // boundsInWindow uses the same coordinates as the decor-view bitmap.
        val bell = app.onNodeWithContentDescription("Notificaciones").fetchSemanticsNode().boundsInWindow
        // One pixel inside the bell's bounds that exactly equals this ARGB value is enough to
        // count as the dot. Blended pixels with any other value do not count.
        return (bell.left.toInt() until bell.right.toInt()).any { x ->
            (bell.top.toInt() until bell.bottom.toInt()).any { y -> screen.getPixel(x, y) == 0xFFFF4325.toInt() }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ownerSettingsShowAccountAndUnreadDot() {
        val email = TestBackend.account(premium = true)
        val token = TestBackend.token(email)
        openSettings(token)
        app.waitForText("Premium")
        app.onNodeWithText("user***@test.example").assertExists()
        // The account card shows the e-mail masked and the public id as its digits.
        app.onNodeWithText(publicDigits(token)).assertExists()
        assertFalse(bellHasDot())
        // The news is added after settings have loaded. Leaving for Inicio and coming back lets
        // settings pick it up, so the dot must then appear.
        TestBackend.stub.addNews(email, "Novedad", "Texto")
        app.clickButton("Inicio")
        app.clickButton("Ajustes")
        app.waitForText("Premium")
        assertTrue(bellHasDot())
    }

    @Test
    fun languageChangesSettingsAndSurvivesRestart() {
        openSettings(TestBackend.token(TestBackend.account()))
        app.waitForText("Free")
        app.clickButton("Idioma")
        // Choosing English re-renders the settings texts right away.
        app.clickButton("English")
        app.waitForText("Your account information")
        app.clickButton("Language")
        app.clickButton("Русский")
        app.waitForText("Информация об аккаунте")
        app.clickButton("Главная")
        // The home screen and the default location label switch language too.
        app.waitForText("Вы не защищены")
        app.onNodeWithText("По умолчанию").assertExists()
        // The Russian texts must survive recreate, so the choice outlives the activity instance.
        app.activityRule.scenario.recreate()
        app.waitForText("Вы не защищены")
        app.clickButton("Настройки")
        app.waitForText("Информация об аккаунте")
    }

    @Test
    fun ownerAndGuestLogOutKeepingDeviceId() {
        val owner = TestBackend.account(premium = true)
        val ownerToken = TestBackend.token(owner)
        // The device id is created before any login so it can be compared after both logouts.
        val deviceId = TokenManager(app.activity).getOrCreateDeviceId()
        openSettings(ownerToken)
        app.waitForText("Premium")
        app.clickButton("Cerrar sesión")
        app.waitForText("Bienvenido a")
        assertFalse(TokenManager(app.activity).hasToken())

        // The guest session comes from an invitation created with the owner's token, which is
        // still valid after the UI logout.
        val guestToken = runBlocking {
            val code = ApiClient.service.createInvitation("Bearer $ownerToken").code
            ApiClient.service.redeemInvitation(RedeemInvitationRequest(code, "guest-phone", "Guest")).accessToken
        }
        openSettings(guestToken, guest = true)
        app.waitForText("Invitado")
        app.clickButton("Cerrar sesión")
        app.waitForText("Bienvenido a")
        assertEquals(AppScreen.START, app.activity.currentScreen)
        assertFalse(TokenManager(app.activity).hasToken())
        // Logout clears the token, but getDeviceId still returns the same id, so logging out keeps
        // the device identity.
        assertEquals(deviceId, TokenManager(app.activity).getDeviceId())
    }

    @Test
    fun notificationsListNewsAndOpeningOneMarksItRead() {
        val email = TestBackend.account()
        TestBackend.stub.addNews(email, "Mantenimiento", "El servidor de Madrid se reinicia.")
        // Two news items are seeded, and only the id of the second is kept for the read check.
        val unread = TestBackend.stub.addNews(email, "Nuevo servidor", "Ya puedes conectar a Tokio.")
        openSettings(TestBackend.token(email))
        app.onNodeWithContentDescription("Notificaciones").performClick()
        app.waitForText("Mantenimiento")
        app.onNodeWithText("Nuevo servidor").performClick()
        // The opened sheet repeats the text of its card in the list.
        app.waitUntil(15_000) { app.onAllNodes(hasText("Ya puedes conectar a Tokio.")).fetchSemanticsNodes().size == 2 }
        // The stub must record the opened item as read, so opening it reaches the backend.
        app.waitUntil(15_000) { TestBackend.stub.isNewsRead(email, unread) }
    }

    @Test
    fun supportSheetGoesFromProblemToReportAndCloses() {
        openSettings(TestBackend.token(TestBackend.account()))
        app.waitForText("Free")
        app.clickButton("Soporte")
        app.waitForText("¿Cuál es el problema?")
        app.clickButton("Problemas con el pago")
        app.waitForText("Soluciones rápidas")
        // The tip is looked up through appText with the app's key, so the test does not repeat the
        // wording.
        app.onNodeWithText(appText("es", "payment_tip_1")).assertExists()
        app.clickButton("Contáctanos")
        app.waitForText("Cuéntanos qué ocurrió")
        // Back from the report form returns to the tips step, and Cancelar then closes the sheet,
        // leaving the settings row visible.
        app.onNodeWithContentDescription("Volver").performClick()
        app.waitForText("Soluciones rápidas")
        app.clickButton("Cancelar")
        app.waitUntil(15_000) { app.onAllNodes(hasText("Soluciones rápidas")).fetchSemanticsNodes().isEmpty() }
        app.onNodeWithText("Soporte").assertExists()
    }

    @Test
    fun unreadNewsPostsANotification() {
        val email = TestBackend.account()
        TestBackend.stub.addNews(email, "Novedad", "Texto")
        app.restartSignedIn(TestBackend.token(email))
        app.waitForText("Estás sin protección")
        // Robolectric records started services without running them. The test takes the news
        // service's Intent from the application's queue and skips any others.
        val start = generateSequence { shadowOf(app.activity.application).nextStartedService }
            .first { it.component?.className == NewsNotificationService::class.java.name }
        // Creates and starts the service by hand with that Intent, as the system would.
        Robolectric.buildService(NewsNotificationService::class.java, start).create().startCommand(0, 1)
        val manager = shadowOf(app.activity.getSystemService(NotificationManager::class.java))
        app.waitUntil(15_000) { manager.allNotifications.isNotEmpty() }
        // single() fails unless exactly one notification was posted.
        val extras = manager.allNotifications.single().extras
        assertEquals("PellaTec VPN · News", extras.getString("android.title"))
        assertEquals("Tienes News sin leer.", extras.getString("android.text"))
    }

    @Test
    fun expiredSessionInSettingsOrNewsEndsOnStartWithTokenCleared() {
        openSettings("expired-token")
        // The expired token sends settings back to the start screen and clears the token.
        app.waitForText("Bienvenido a")
        assertFalse(TokenManager(app.activity).hasToken())
        // Saving the expired token again and jumping straight to NOTIFICATIONS must end on START
        // the same way.
        TokenManager(app.activity).saveOwnerToken("expired-token")
        app.runOnUiThread { app.activity.currentScreen = AppScreen.NOTIFICATIONS }
        app.waitUntil(15_000) { app.activity.currentScreen == AppScreen.START }
        assertFalse(TokenManager(app.activity).hasToken())
    }

    @Test
    fun newsServicePostsNothingWithoutUnreadNewsOrSession() {
        val email = TestBackend.account()
        val token = TestBackend.token(email)
        // One news item is added and marked read through the API, so the account has news but
        // nothing unread.
        runBlocking { ApiClient.service.markNewsAsRead("Bearer $token", TestBackend.stub.addNews(email, "Leída", "Texto")) }
        val manager = shadowOf(app.activity.getSystemService(NotificationManager::class.java))
        // The service runs once with the valid token and once with no token. Each run must stop
        // itself, and no notification may appear.
        for (saved in listOf(token, null)) {
            TokenManager(app.activity).run { if (saved != null) saveOwnerToken(saved) else clearToken() }
            val service = Robolectric.buildService(NewsNotificationService::class.java).create().startCommand(0, 1).get()
            app.waitUntil(15_000) { shadowOf(service).isStoppedBySelf }
        }
        assertTrue(manager.allNotifications.isEmpty())
    }

    @Test
    fun emailMaskAndSixDigitId() {
        // After trimming, "ab" keeps "a", "abcd" keeps "ab" and "abcdef" keeps "abcd". An empty
        // local part gives the domain with no stars.
        assertEquals("a***@x.es", maskEmail("ab@x.es"))
        assertEquals("ab***@x.es", maskEmail("  abcd@x.es "))
        assertEquals("abcd***@x.es", maskEmail("abcdef@x.es"))
        assertEquals("@x.es", maskEmail("@x.es"))
        // formatPublicId keeps digits and pads with zeros to six, or keeps the first six (1234567
        // gives 123456). With no digits it gives 000000.
        assertEquals("012345", formatPublicId("AB-12x345"))
        assertEquals("123456", formatPublicId("PT-1234567"))
        assertEquals("000000", formatPublicId("PT"))
        // formatNumericId pads to six digits but keeps the last six (1234567 gives 234567).
        assertEquals("000042", formatNumericId(42))
        assertEquals("234567", formatNumericId(1234567))
    }
}
