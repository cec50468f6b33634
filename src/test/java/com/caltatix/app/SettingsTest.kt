/*
 * Exercises the Settings screen end to end: editing the username, daily limit and calibration
 * offset through their dialogs, exporting sessions as CSV, clearing data behind a confirmation,
 * toggling reminders and tracking, and opening About. The helpers scroll a row into view and fire
 * its click action; for edits, they then replace the dialog's text field and press Save. Each
 * effect is checked where it lands: in PreferencesManager, the calibration table, the exported
 * file, the session table, the services Robolectric records as started or stopped, or the
 * dashboard.
 */
package com.caltatix.app

import android.os.Environment
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltatix.app.service.HearingHealthService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val appRule = AppTestRule()

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun openSettings() {
        launchApp()
        rule.onNodeWithText("Settings").performClick()
        rule.waitForIdle()
    }

    /** Taps a settings row, scrolled into view first. */
    private fun tap(row: String) {
        // performScrollTo brings the row on screen first, and the click is sent as a semantics
        // action rather than a touch gesture.
        rule.onNodeWithText(row).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    /** Opens the row's edit dialog, types value and presses Save. */
    private fun edit(row: String, value: String) {
        tap(row)
        // The dialog must hold exactly one node with a set-text action, or onNode fails.
        rule.onNode(hasSetTextAction()).performTextReplacement(value)
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
    }

    private fun waitForText(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun savedUsernameAndDailyLimitShowOnTheDashboardAndAnEmptyLimitIsRefused() {
        // A 40-minute open session, which reaches the 40-minute limit set below.
        insertSessions(session("Pixel Buds", "AA:01", System.currentTimeMillis() - 40 * MINUTE, null))
        openSettings()
        edit("Username", "Ada")
        edit("Daily limit", "")
        // An empty limit is refused: Save is still on screen because the dialog stayed open, and
        // Cancel then dismisses it.
        rule.onNodeWithText("Save").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        edit("Daily limit", "40")
        assertEquals(40, app.preferencesManager.dailyLimitMinutes)

        rule.onNodeWithText("Dashboard").performClick()
        // The greeting shows the saved name followed by an exclamation mark, and at 40 of 40
        // minutes the dashboard shows the disconnect message.
        waitForText("Ada!")
        rule.onNodeWithText("Your cochlear cells need rest now. Please disconnect.").assertExists()
    }

    @Test
    fun calibrationOffsetIsSavedForTheConnectedDevice() {
        insertSessions(session("Pixel Buds", "AA:01", System.currentTimeMillis() - 5 * MINUTE, null))
        openSettings()
        // The open session makes Pixel Buds the connected device, and with no stored offset it
        // shows 0.0 dB.
        waitForText("Pixel Buds: 0.0 dB")
        edit("Calibration offset", "-4.5")
        val calibrations = app.database.deviceCalibrationDao()
        // The offset is saved asynchronously, so the test polls the DAO until the row exists.
        waitUntil { runBlocking { calibrations.getCalibration("AA:01") } != null }
        assertEquals(-4.5f, runBlocking { calibrations.getCalibration("AA:01") }!!.offsetDb)
        rule.onNodeWithText("Pixel Buds: -4.5 dB").assertExists()
    }

    @Test
    fun exportWritesEverySessionAsCsvAndToasts() {
        insertSessions(
            session("Pixel Buds", "AA:01", dayStart(1), 30, appName = "Spotify"),
            session("Car Kit", "CC:02", dayStart(0), 15)
        )
        openSettings()
        tap("Export data")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Exported to Documents", ShadowToast.getTextOfLatestToast())

        // single() requires the export to be the only file in the public Documents directory.
        val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).listFiles()!!.single()
        val lines = file.readLines()
        assertEquals("id,deviceName,deviceAddress,connectTime,disconnectTime,durationMillis,sourceAppName,sourcePackageName,averageVolumeLevel,estimatedDbSpl,deviceType", lines[0])
        // Expected rows follow database order with every field quoted, a null app name written as
        // empty and an empty package-name column.
        val rows = allSessions().map { s ->
            listOf(s.id, s.deviceName, s.deviceAddress, s.connectTime, s.disconnectTime, s.durationMillis, s.sourceAppName ?: "", "", s.averageVolumeLevel, s.estimatedDbSpl, s.deviceType)
                .joinToString(",") { "\"$it\"" }
        }
        assertEquals(rows, lines.drop(1))
    }

    @Test
    fun clearDataEmptiesTheSessionsOnlyAfterConfirming() {
        insertSessions(session("Pixel Buds", "AA:01", dayStart(0), 30))
        openSettings()
        tap("Clear all data")
        rule.onNodeWithText("Clear All Data?").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        rule.waitForIdle()
        // Cancel leaves the session in place.
        assertEquals(1, allSessions().size)

        tap("Clear all data")
        rule.onNodeWithText("Clear Data").performClick()
        // Confirming empties the table and sets hasClearedHistory, and both happen asynchronously.
        waitUntil { allSessions().isEmpty() && app.preferencesManager.hasClearedHistory }
    }

    @Test
    fun switchesSetRemindersAndStopAndStartTheTrackingService() {
        openSettings()
        // Clears the services recorded during launch, so the started service checked below is the
        // one the switch starts.
        shadowOf(app).clearStartedServices()
        // Switches in screen order: index 0 is break reminders and index 1 is tracking, as the
        // assertions show.
        val switches = rule.onAllNodes(isToggleable())
        fun toggle(index: Int) = switches[index].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        toggle(0)
        assertEquals(false, app.preferencesManager.enableBreakReminders)

        toggle(1)
        assertEquals(false, app.preferencesManager.enableTracking)
        // Turning tracking off stops HearingHealthService, and turning it back on starts it again.
        assertEquals(HearingHealthService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        toggle(1)
        assertTrue(app.preferencesManager.enableTracking)
        assertEquals(HearingHealthService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun aboutShowsTheDocumentWithTheWebsiteLink() {
        openSettings()
        tap("About")
        // Waits for the about document, whose title is matched as a substring.
        waitForText("About Lobe")
        rule.onNodeWithText("Visit Website").assertExists()
    }
}
