/*
 * Drives the Analytics screen with sessions written straight into the database, then checks the
 * week's day labels and totals, each source app's share, the per-device rows and the dose caution
 * card. Each test launches the app, taps the Analytics tab and waits for idle. When data loads
 * asynchronously, the test also polls for a marker text before asserting.
 */
package com.caltatix.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AnalyticsTest {
    @get:Rule
    val appRule = AppTestRule()

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun openAnalytics() {
        launchApp()
        rule.onNodeWithText("Analytics").performClick()
        rule.waitForIdle()
    }

    /**
     * Gives the vertical offset of the node's top within the root, used to compare list order on
     * screen; fetchSemanticsNode fails unless exactly one node carries the text.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test
    fun showsTheWeekItsSourcesAndDevicesFromTheSessions() {
        insertSessions(
            session("Pixel Buds", "AA:01", dayStart(2) + 600 * MINUTE, 60, appName = "Spotify"),
            session("Car Kit", "CC:02", dayStart(1) + 600 * MINUTE, 30, appName = "YouTube"),
            session("Pixel Buds", "AA:01", dayStart(0) + 60 * MINUTE, 30)
        )
        openAnalytics()
        // Spotify only appears once the sessions have loaded, so waiting for it keeps the checks
        // below from reading an empty screen.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Spotify").fetchSemanticsNodes().isNotEmpty() }

        val format = SimpleDateFormat("EEE", Locale.getDefault())
        (0..6).forEach { rule.onNodeWithText(format.format(Date(dayStart(it)))).assertExists() }
        // The sessions add up to 60 + 30 + 30 = 120 minutes, shown as 2h 0m.
        rule.onNodeWithText("2h 0m").assertExists()
        // The day two back, with its 60 minutes, is named as the busiest day.
        rule.onNodeWithText("${format.format(Date(dayStart(2)))} (60m)").assertExists()
        rule.onNodeWithText("Safe").assertExists()

        // Shares are taken of the 120-minute total: Spotify's 60m is 50%, and YouTube and the
        // session with no app name, listed as Other, take 30m (25%) each, hence two matching
        // nodes.
        rule.onNodeWithText("60m · 50%").assertExists()
        rule.onNodeWithText("YouTube").assertExists()
        rule.onNodeWithText("Other").assertExists()
        rule.onAllNodesWithText("30m · 25%").assertCountEquals(2)

        // Pixel Buds has two sessions summing to 90m and must sit above Car Kit's single 30-minute
        // row.
        rule.onNodeWithText("90m · 2 sessions").assertExists()
        assertTrue(top("Pixel Buds") < top("Car Kit"))
    }

    @Test
    fun withoutSessionsPromptsToConnectAndCautionIsInfo() {
        openAnalytics()
        rule.onNodeWithText("Connect your earbuds to start tracking app usage.").assertExists()
        // With no sessions the dose is 0%, so the caution card shows its informational state.
        rule.onNodeWithText("Within your safe dose").assertExists()
        rule.onNodeWithText("Today you have used 0% of the WHO safe daily sound dose (80 dB for 40 hours a week).").assertExists()
    }

    @Test
    fun cautionTurnsCriticalPastTheDailyDose() {
        // 180 minutes at 83 dB weigh as 360 of the 343 allowed at 80 dB.
        insertSessions(session("Pixel Buds", "AA:01", System.currentTimeMillis() - 200 * MINUTE, 180, dbSpl = 83f))
        openAnalytics()
        rule.waitUntil(5000) { rule.onAllNodesWithText("Safe dose exceeded").fetchSemanticsNodes().isNotEmpty() }
        // 360 / (40 × 60 / 7 ≈ 342.9) ≈ 105% of the daily dose.
        rule.onNodeWithText("105%", substring = true).assertExists()
    }
}
