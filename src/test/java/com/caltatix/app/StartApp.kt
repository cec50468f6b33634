package com.caltatix.app

import android.bluetooth.BluetoothDevice
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioManager
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): MainActivity with the manifest's LobeApplication, the tracking
 * service that it asks for created and started, an audio device connecting while music plays,
 * then each tab opened from the nav bar, its texts printed and its picture saved under
 * target/screens/. Not part of the test run.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-night")
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        clearDatabase()
        val service = startRequestedService()
        println("Service notification: " + shadowOf(service.get()).lastForegroundNotification.extras.getString("android.text"))

        shadowOf(audioManager).setIsMusicActive(true)
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, audioDevice("00:11:22:33:44:55", "Pixel Buds Pro"))
        rule.waitUntil(5000) { rule.onAllNodesWithText("Tracking").fetchSemanticsNodes().isNotEmpty() }
        println("Session opened: " + allSessions().first())

        for (tab in listOf("Dashboard", "Analytics", "Settings")) {
            rule.onNodeWithText(tab).performClick()
            rule.waitForIdle()
            println("== $tab ==")
            texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screens/${tab.lowercase()}.png")
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: $file")
        }
        service.destroy()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
