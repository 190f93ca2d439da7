/*
 * Runs MainActivity under Robolectric as a landscape 1280×720 television and signs in a premium
 * account. It then opens the locations grid from the home's location card and checks what the grid
 * lists. Finally it picks Spain and checks three results: the home comes back with Spain on its
 * card, the activity is on the VPN screen, and server id 4 is stored through TokenManager.
 */
package com.pellatec.vpn

import android.app.UiModeManager
import android.content.res.Configuration
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.pellatec.vpn.network.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** TV: the grid of locations from the home's location card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
class TvLocationsTest {
    /**
     * Kotlin runs initializers in declaration order, so reading TestBackend.stub here happens
     * before the compose rule below is created.
     */
    init {
        TestBackend.stub
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun gridSelectionActivatesAndReturnsHomeWithThatCountry() {
        // Robolectric's UiModeManager does not follow the qualifier's UI mode by itself.
        shadowOf(app.activity.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        app.restartSignedIn(TestBackend.token(TestBackend.account(premium = true)))
        app.onNode(hasText("Ubicación") and hasText("Predeterminado") and hasClickAction()).performClick()
        app.waitForText("Netherlands")
        val texts = app.screenTexts()
        // The three texts right after Germany must be its city and then the recommended marker, in
        // that order.
        assertEquals(listOf("Germany", "Frankfurt", "  ·  Recomendado"), texts.subList(texts.indexOf("Germany"), texts.indexOf("Germany") + 3))
        assertTrue(texts.containsAll(listOf("Netherlands", "United States", "Spain")))

        app.onNode(hasText("Spain") and hasClickAction()).performClick()
        app.waitForText("Desconectado")
        app.onNode(hasText("Ubicación") and hasText("Spain") and hasClickAction()).assertExists()
        assertEquals(AppScreen.VPN, app.activity.currentScreen)
        assertEquals(4, TokenManager(app.activity).getSelectedServerId())
    }
}
