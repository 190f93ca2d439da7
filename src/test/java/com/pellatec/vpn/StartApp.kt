package com.pellatec.vpn

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): the stand-in backend, then MainActivity as a phone launches it; writes
 * target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    init {
        TestBackend.stub
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        app.waitForIdle()
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Backend: ${TestBackend.stub.baseUrl}")
        println("Screen (target/screen.png):")
        app.screenTexts().forEach { println("  $it") }
    }
}
