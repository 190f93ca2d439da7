/*
 * Tests the TV update offer under Robolectric, from the dialog to the install. Each test sets the
 * offered version on TestBackend.stub and restarts signed in as a new premium owner. It then
 * answers the dialog, presses remote keys, or writes status and byte counts into
 * ShadowDownloadManager's request for the activity's updateDownloadId. After each step it checks
 * the visible text and updateDownloadState. The @After hook sets the offer back to version 1, so a
 * newer or forced offer left by one test does not raise the dialog in the next.
 */
package com.pellatec.vpn

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDownloadManager

/** TV: the update dialog, its download through Android's DownloadManager, and the install. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvUpdateTest {
    init {
        TestBackend.stub
    }

    /**
     * Order 0 makes tvDevice the outer rule, so whatever it sets up is in place before the compose
     * rule launches MainActivity, and it is torn down after it.
     */
    @get:Rule(order = 0)
    val tv = tvDevice

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @After
    fun noUpdate() = TestBackend.stub.setAppUpdate(1, "1.0")

    /** The TV home of a new premium account, with the stand-in offering [versionCode]; the app's own is 1. */
    private fun openHomeOffering(versionCode: Int, versionName: String, forceUpdate: Boolean = false) {
        TestBackend.stub.setAppUpdate(versionCode, versionName, forceUpdate, "Conexión más rápida")
        app.restartSignedIn(TestBackend.token(TestBackend.account(premium = true)))
        // With an offer above 1 the test waits for the dialog's headline; otherwise it waits for
        // the home's disconnected status, since no dialog is expected.
        app.waitForText(if (versionCode > 1) "PellaTec VPN $versionName ya está disponible." else "Desconectado")
    }

    private fun downloadManager() = app.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private fun downloads(): ShadowDownloadManager = shadowOf(downloadManager())

    /** Sets what the download manager reports for the app's current download. */
    private fun report(status: Int, bytes: Long, total: Long) = shadowOf(downloads().getRequest(app.activity.updateDownloadId)).run {
        // getRequest looks up the request the app enqueued under updateDownloadId, so this is only
        // meaningful after a download has started.
        this.status = status
        bytesSoFar = bytes
        totalSize = total
    }

    private fun resume() = app.activityRule.scenario.run {
        // From RESUMED, moving to STARTED pauses the activity and moving back resumes it, so the
        // app's on-resume work runs again.
        moveToState(Lifecycle.State.STARTED)
        moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    fun dialogOffersOnlyANewerVersionOncePerStart() {
        openHomeOffering(1, "1.0")
        // Waiting for the update check job to finish keeps the absence check below from passing
        // merely because the answer had not arrived yet.
        app.waitUntil(15_000) { app.activity.updateCheckJob?.isCompleted == true }
        app.waitForIdle()
        app.onNodeWithText("Nueva actualización").assertDoesNotExist()
        TestBackend.stub.setAppUpdate(2, "2.0", changelog = "Conexión más rápida")
        app.activityRule.scenario.recreate()
        app.waitForText("PellaTec VPN 2.0 ya está disponible.")
        app.onNodeWithText("Conexión más rápida").assertExists()
        app.clickButton("Ahora no")
        // Back from Ubicaciones, the home asks no more: time for an answer, were it asked.
        app.clickButton("Ubicación")
        app.waitForText("Netherlands")
        app.onNode(hasText("Spain") and hasClickAction()).performClick()
        app.waitForText("Desconectado")
        Thread.sleep(500)
        app.waitForIdle()
        app.onNodeWithText("Nueva actualización").assertDoesNotExist()
    }

    /** Presses each key on the remote, down then up. */
    private fun press(vararg codes: Int) = codes.forEach { code ->
        app.runOnUiThread { listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { app.activity.dispatchKeyEvent(KeyEvent(it, code)) } }
        app.waitForIdle()
    }

    @Test
    fun remoteCannotLeaveAMandatoryDialogNorReachTheHomeWhileDownloading() {
        openHomeOffering(3, "3.0", forceUpdate = true)
        app.mainClock.advanceTimeBy(1_000)
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER)
        // Left, Up and Center must reach the update action; the state turning DOWNLOADING shows
        // that Center pressed it.
        assertEquals(UpdateDownloadState.DOWNLOADING, app.activity.updateDownloadState)
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        // Left, Down and Center again must not reach the home's power control, so the screen stays
        // VPN and the tunnel stays DISCONNECTED.
        assertEquals(AppScreen.VPN, app.activity.currentScreen)
        assertEquals(VpnState.DISCONNECTED, app.activity.vpnState)
    }

    @Test
    fun updateDownloadsWithProgressThenInstalls() {
        openHomeOffering(2, "2.0")
        app.clickButton("Actualizar")
        val request = shadowOf(downloads().getRequest(app.activity.updateDownloadId))
        // The request must use the download URL from the backend's update answer, under its base
        // URL.
        assertEquals(TestBackend.stub.baseUrl + "files/app.apk", request.uri.toString())
        // Unknown size shows 0 % and no byte line; paused counts as downloading; percent rounds down.
        report(DownloadManager.STATUS_PAUSED, 100, 0)
        app.waitForText("Descargando actualización · 0%")
        app.onNodeWithText("MB", substring = true).assertDoesNotExist()
        // Worked numbers: 524,287 of 2,097,152 bytes is 24.99995 %, shown as 24 %. The same bytes
        // over 1,048,576 give 0.49999 MB, shown as 0.5 MB, so the byte line rounds to one decimal
        // where the percent does not.
        report(DownloadManager.STATUS_RUNNING, 524_287, 2_097_152)
        app.waitForText("Descargando actualización · 24%")
        app.onNodeWithText("0.5 MB / 2.0 MB").assertExists()
        report(DownloadManager.STATUS_SUCCESSFUL, 2_097_152, 2_097_152)
        app.waitForText("Actualización descargada")
        app.clickButton("Instalar")
        val install = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent's data URI must carry the download id as its last path segment.
        assertEquals(app.activity.updateDownloadId.toString(), install.data?.lastPathSegment)
    }

    @Test
    fun failedDownloadOffersRetryAndMandatoryUpdateHasNoLater() {
        openHomeOffering(3, "3.0", forceUpdate = true)
        // Android's download manager numbers downloads from 1 (another app's download takes Robolectric's 0).
        downloadManager().enqueue(DownloadManager.Request(Uri.parse("http://other.example/file")))
        app.onNodeWithText("Ahora no").assertDoesNotExist()
        app.clickButton("Actualizar")
        report(DownloadManager.STATUS_FAILED, 0, 2_097_152)
        app.waitForText("No se pudo descargar. Puedes intentarlo otra vez.")
        app.onNodeWithText("Ahora no").assertDoesNotExist()
        // After the monitor ends on a failure, resuming reads the manager again.
        report(DownloadManager.STATUS_SUCCESSFUL, 2_097_152, 2_097_152)
        resume()
        app.waitForText("Actualización descargada")
        // A download the manager no longer knows: idle on resume, failed while monitored.
        downloadManager().remove(app.activity.updateDownloadId)
        resume()
        app.waitForText("Actualizar")
        // After a resume the button reads Actualizar again and the state is IDLE, not FAILED.
        assertEquals(UpdateDownloadState.IDLE, app.activity.updateDownloadState)
        app.clickButton("Actualizar")
        // updateDownloadId is read again after the new click, so this removal hits the download
        // that is now being monitored.
        downloadManager().remove(app.activity.updateDownloadId)
        app.waitForText("Reintentar")
    }
}
