/*
 * Covers VeiOS, which takes chosen apps out of the tunnel. The UI tests install three launchable
 * apps, sign in and open VeiOS. They then activate, deactivate or tick an app, and compare
 * connectionNote and excludedApps with the routes the backend stored and the config GoBackend
 * received. The last two tests call VeiCellsEngine and VeiCellsRouter directly, without the UI.
 */
package com.pellatec.vpn

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pellatec.vpn.network.VpnConfigResponse
import org.amnezia.awg.backend.GoBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Local sites without VPN: VeiOS activation and deactivation, the user's own excluded apps. */
@RunWith(RobolectricTestRunner::class)
class VeiOsTest {
    init {
        TestBackend.stub
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val bank = "com.example.mybank"
    private val streaming = "com.netflix.mediaclient"
    private val browser = "org.mozilla.firefox"

    private fun waitFor(condition: () -> Boolean) = app.waitUntil(15_000, condition)

    /** A signed-in owner with a bank, a streaming app and a browser installed, on the local-sites screen. */
    private fun openLocalSites(premium: Boolean): String {
        val email = TestBackend.account(premium)
        val packages = shadowOf(app.activity.packageManager)
        listOf(bank to "Mi Banco", streaming to "Netflix", browser to "Firefox").forEach { (name, label) ->
            packages.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
            })
            val main = ComponentName(name, "$name.Main")
            // Each package gets an activity with a MAIN/LAUNCHER filter, so it answers
            // launcher-intent queries and not only package listings.
            packages.addActivityIfNotPresent(main)
            packages.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        app.restartSignedIn(TestBackend.token(email))
        app.onNode(hasText("VeiOS") and hasClickAction()).performClick()
        // The screen's list must hold exactly the three packages installed above before the test
        // goes on.
        waitFor { app.activity.installedApps.size == 3 }
        return email
    }

    @Test
    fun activateKeepsBankOutThenDeactivateRestoresOwnSet() {
        val email = openLocalSites(premium = true)
        app.onNodeWithText("Activar App Intelligence Engine").performClick()
        app.waitForText("Desactivar VeiOS")
        waitFor { app.activity.connectionNote.orEmpty().startsWith("VeiCells plan") }
        // Worked plan: the bank goes DIRECT, while Netflix and Firefox go through the VPN on two
        // different servers. That gives 1 DIRECT, 2 VPN and 2 servers over 3 apps.
        assertEquals("VeiCells plan · 1 DIRECT · 2 VPN · 2 servidores (3 apps: 1 DIRECT, 2 VPN)", app.activity.connectionNote)
        assertEquals(setOf(bank), app.activity.excludedApps)
        // The bank's DIRECT route must also be stored on the backend for this account, not only in
        // the activity.
        assertEquals("DIRECT", TestBackend.stub.veiOsRoutes(email)[bank])

        app.onNodeWithText("Desactivar VeiOS").performClick()
        app.waitForText("Activar App Intelligence Engine")
        assertEquals(false, TestBackend.stub.veiOsActive(email))
        assertEquals(emptySet<String>(), app.activity.excludedApps)
        // After recreate the flag must still be false, which shows the deactivation was persisted
        // and not just held by the old activity.
        app.activityRule.scenario.recreate()
        assertEquals(false, app.activity.veiOsActive)
    }

    @Test
    fun tickedAppIsLeftOutOfTheTunnel() {
        openLocalSites(premium = true)
        app.onNodeWithText("Apps sin VPN").performClick()
        app.onNodeWithText("Firefox").performClick()
        app.onNodeWithText("Guardar").performClick()
        app.waitForText("Activar App Intelligence Engine")
        app.onNodeWithContentDescription("Volver").performClick()
        app.waitForText("Estás sin protección")
        app.onNodeWithContentDescription("Desconectado").performClick()
        app.grantVpnConsent()
        app.waitForText("Conectado")
        // GoBackend keeps configs per tunnel name for the whole process, so a fresh instance reads
        // the config the app brought up.
        val config = GoBackend(app.activity).getConfig(PellaTecTunnel("pellatec"))
        // Only the ticked Firefox is excluded; the bank stays in because VeiOS was never activated
        // here.
        assertEquals(setOf(browser), config?.excludedApplications)
    }

    @Test
    fun freePlanActivationGetsThePremiumNote() {
        openLocalSites(premium = false)
        app.onNodeWithText("Activar App Intelligence Engine").performClick()
        waitFor { app.activity.connectionNote == "VeiOS requiere una cuenta Premium activa." }
        // The free plan gets only the note, and no app is taken out of the tunnel.
        assertTrue(app.activity.excludedApps.isEmpty())
    }

    @Test
    fun engineRoutesByFirstMatchingHint() {
        fun decide(pkg: String, name: String) = VeiCellsEngine.analyzeApp(InstalledAppInfo(name, pkg, null))
        // A name holding both a bank hint and a browser hint still goes DIRECT, the route of the
        // first hint that matches.
        assertEquals(VeiCellRoute.DIRECT, decide("com.example.bankbrowser", "Bank Browser").route)
        assertEquals(VeiCellCategory.STREAMING, decide("com.google.android.youtube", "Netflix").category)
        assertEquals(VeiCellRoute.VPN_FAST, decide("org.telegram.messenger", "Telegram").route)
        assertEquals(VeiCellRoute.VPN_DEFAULT, decide("com.example.notes", "Notes").route)
    }

    @Test
    fun routerReportsServersWithoutConfig() {
        // The assignments are written straight into the store's preferences with commit, which
        // writes synchronously, so the router built next reads them.
        app.activity.getSharedPreferences("veios_preferences", 0).edit()
            .putBoolean("veios_active", true)
            .putString(
                "veicells_assignments_json",
                """[{"package_name":"$bank","route":"DIRECT"},{"package_name":"$streaming","route":"vpn_streaming","server_id":3},
                   {"package_name":"$browser","route":"VPN_DEFAULT","server_id":7}]"""
            ).commit()
        val router = VeiCellsRouter(VeiCellsPolicyStore(app.activity))
        // A config is given only for server 3, so the browser's server 7 has none.
        val result = router.buildPlan(listOf(VpnConfigResponse(id = 1, name = "us", serverId = 3, config = "[Interface]")))
        result as VeiCellsPlanResult.MissingConfigs
        assertEquals(setOf(7), result.missingServerIds)
        // The partial plan still counts all three apps: one DIRECT and two VPN, on servers 3 and
        // 7, hence 2 servers.
        assertEquals("VeiCells plan · 1 DIRECT · 2 VPN · 2 servidores", router.summarize(result.partialPlan))
    }
}
