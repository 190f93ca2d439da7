package com.pellatec.vpn

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.compose.ui.test.onRoot
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.LoginRequest
import com.pellatec.vpn.network.TokenManager
import com.pellatec.vpn.stub.StubBackend
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * One stand-in backend per Robolectric sandbox: ApiClient reads the base URL once, when first used.
 */
object TestBackend {
    val stub: StubBackend by lazy { StubBackend().start().also { it.applySystemProperties() } }
    private val counter = AtomicInteger()

    fun newEmail(): String = "user${counter.incrementAndGet()}-${System.nanoTime()}@test.example"

    /** An account on the stand-in; a premium one is a test's own purchase. */
    fun account(premium: Boolean = false): String = newEmail().also {
        stub.createAccount(it, PASSWORD)
        if (premium) stub.setPremium(it, true)
    }

    /** Logs in on the backend from another device and returns the token. */
    fun token(email: String): String = runBlocking {
        ApiClient.service.login(LoginRequest(email, PASSWORD, "api-$email", "Test", "android")).accessToken
    }

    const val PASSWORD = "secret123"
}

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits for a text to show, as a user waits for the backend's answer. */
fun AppRule.waitForText(text: String) = waitUntil(15_000) {
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
}

fun AppRule.clickButton(text: String) = onNode(hasText(text) and hasClickAction()).performClick()

/** Grants Android's VPN consent when the app asks for it, past the notification permission asked at start. */
fun AppRule.grantVpnConsent() {
    var consent: Intent? = null
    waitUntil(15_000) {
        consent = shadowOf(activity).nextStartedActivityForResult?.intent?.takeIf { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
        consent != null
    }
    shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null)
}

/** Starts the app again with a saved session, as after a login on this device. */
fun AppRule.restartSignedIn(token: String, guest: Boolean = false) {
    TokenManager(activity).run { if (guest) saveGuestToken(token) else saveOwnerToken(token) }
    activityRule.scenario.recreate()
}

/** Every text on screen, in layout order. */
fun SemanticsNodeInteractionsProvider.screenTexts(): List<String> {
    fun collect(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::collect)
    return collect(onRoot(useUnmergedTree = true).fetchSemanticsNode())
}
