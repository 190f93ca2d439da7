/*
 * Checks the phone's entry paths against TestBackend. The tests cover the start screen and its
 * notification-permission request, e-mail login with a wrong then a right password, the
 * device-limit dialog, account creation with mismatched passwords, and guest access by typed key
 * and by scanned QR. logIn goes through the start screen's "›" step and fills the login form. Most
 * tests wait for the unprotected status as the sign that the VPN screen is up. Device ids are then
 * checked directly on TestBackend.stub, so each test proves which devices the account ended up
 * with.
 */
package com.pellatec.vpn

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.zxing.client.android.Intents
import com.pellatec.vpn.TestBackend.PASSWORD
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.LoginRequest
import com.pellatec.vpn.network.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Phone: start, log in, the device limit, create an account, guest access. */
@RunWith(RobolectricTestRunner::class)
class PhoneAccessTest {
    /**
     * JUnit builds the instance before applying rules, so the stub is accessed before MainActivity
     * launches.
     */
    init {
        TestBackend.stub
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Fields are found by their label text, so this is only called on a freshly opened, empty
     * form.
     */
    private fun logIn(email: String, password: String) {
        app.onNodeWithText("›").performClick()
        app.onNodeWithText("Correo electrónico").performTextInput(email)
        app.onNodeWithText("Contraseña").performTextInput(password)
        app.clickButton("Iniciar sesión")
    }

    @Test
    fun startsOnStartScreenOrWithSavedTokenOnVpnScreen() {
        app.onNodeWithText("Bienvenido a").assertExists()
        // The first launch asks for exactly one runtime permission, the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(app.activity).lastRequestedPermission.requestedPermissions.single())
        // A saved token alone is enough to open on the VPN screen, whose status text is awaited
        // next.
        app.restartSignedIn("saved-token")
        app.waitForText("Estás sin protección")
    }

    @Test
    fun logInOrSeeWrongPassword() {
        val email = TestBackend.account()
        logIn(email, "wrong-password")
        app.waitForText("Correo o contraseña incorrectos")
        // Index 1 is the password field, the second text input on the form. It is cleared so the
        // right password replaces the wrong one.
        app.onAllNodes(hasSetTextAction())[1].performTextClearance()
        app.onAllNodes(hasSetTextAction())[1].performTextInput(PASSWORD)
        app.clickButton("Iniciar sesión")
        app.waitForText("Estás sin protección")
        assertEquals(AppScreen.VPN, app.activity.currentScreen)
        // Exactly one device is registered, the id this install created, so the failed attempt
        // added none.
        assertEquals(listOf(TokenManager(app.activity).getOrCreateDeviceId()), TestBackend.stub.deviceIds(email))
    }

    @Test
    fun deviceLimitDialogRemovesADeviceAndLogsIn() {
        val email = TestBackend.account()
        runBlocking {
            (1..3).forEach { ApiClient.service.login(LoginRequest(email, PASSWORD, "old-$it", "Phone $it", "android")) }
        }
        logIn(email, PASSWORD)
        app.waitForText("Límite de dispositivos")
        app.onNodeWithText("3/3 en uso").assertExists()
        app.onNodeWithText("Phone 1").assertExists()
        // The first delete button removes old-1, as the assertion below checks. That frees a slot,
        // and the login continues without another tap.
        app.onAllNodesWithContentDescription("Eliminar dispositivo")[0].performClick()
        app.waitForText("Estás sin protección")
        assertFalse("old-1" in TestBackend.stub.deviceIds(email))
        assertTrue(TokenManager(app.activity).getOrCreateDeviceId() in TestBackend.stub.deviceIds(email))
    }

    @Test
    fun createAccountOrSeePasswordsDiffer() {
        val email = TestBackend.newEmail()
        app.onNodeWithText("›").performClick()
        app.clickButton("Crear cuenta")
        app.onNodeWithText("Correo electrónico").performTextInput(email)
        app.onNodeWithText("Contraseña").performTextInput(PASSWORD)
        app.onNodeWithText("Confirmar contraseña").performTextInput("other12345")
        app.clickButton("Crear cuenta")
        app.waitForText("Las contraseñas no coinciden")
        // deviceIds fails for an unknown e-mail, so a failure here shows the mismatch created no
        // account.
        assertTrue(runCatching { TestBackend.stub.deviceIds(email) }.isFailure)
        // Index 2 is the confirm-password field.
        app.onAllNodes(hasSetTextAction())[2].performTextClearance()
        app.onAllNodes(hasSetTextAction())[2].performTextInput(PASSWORD)
        app.clickButton("Crear cuenta")
        app.waitForText("Estás sin protección")
        assertEquals(1, TestBackend.stub.deviceIds(email).size)
    }

    @Test
    fun guestAccessByKeyAndByScan() {
        val owner = TestBackend.account(premium = true)
        val codes = runBlocking {
            val token = ApiClient.service.login(LoginRequest(owner, PASSWORD, "owner-phone", "Owner", "android")).accessToken
            // Two codes are created: the first is only typed for the prefix check, and the second
            // is used for the scan.
            List(2) { ApiClient.service.createInvitation("Bearer $token").code }
        }
        app.clickButton("Entrar como invitado")
        // The code is typed without its "pellatec:" prefix and must be refused with the prefix
        // message.
        app.onNodeWithText("pellatec:...").performTextInput(codes[0].removePrefix("pellatec:"))
        app.clickButton("Activar acceso")
        app.waitForText("La clave debe comenzar por pellatec:")

        app.onNodeWithContentDescription("Escanear invitación").performClick()
        // Robolectric records the scanner's start instead of running it. Answering that request
        // with RESULT_OK and the ZXing result extra delivers codes[1] as the scan result.
        val scan = shadowOf(app.activity).nextStartedActivityForResult
        shadowOf(app.activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, codes[1]))
        // The scanned code must appear in the key field before activation.
        app.waitForText(codes[1])
        app.clickButton("Activar acceso")
        app.waitForText("Estás sin protección")
        assertTrue(TokenManager(app.activity).isGuestSession())
    }
}
