/*
 * Checks the dashboard's figures for today, the seven-day chart, the streak, the dose, the rest
 * index and the decibel estimate. Each test seeds sessions, launches the app and reads either
 * on-screen text or the view model's state flows. A session inserted with a null length is an open
 * session. The flows fill asynchronously, so each test polls with waitUntil for a value only the
 * seeded data can produce, then asserts exact numbers.
 */
package com.caltatix.app

import android.media.AudioManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltatix.app.data.DeviceCalibration
import com.caltatix.app.ui.viewmodel.runSessionTicker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DashboardTest {
    @get:Rule
    val appRule = AppTestRule()

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Polls for up to five seconds until at least one node carries exactly this text.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun openSessionShowsTrackingWithTodaysMinutesAndTheStatusMessage() {
        app.preferencesManager.dailyLimitMinutes = 60
        val now = System.currentTimeMillis()
        insertSessions(
            session("Pixel Buds", "AA:01", now - 120 * MINUTE, 30),
            session("Pixel Buds", "AA:01", now - 15 * MINUTE, null)
        )
        launchApp()
        waitForText("Tracking")
        rule.onNodeWithText("Pixel Buds").assertExists()
        // The closed 30-minute session plus the open one begun 15 minutes ago make 45 minutes
        // today; against the 60-minute limit, the test expects the damage-zone message.
        rule.onNodeWithText("45").assertExists()
        rule.onNodeWithText("You're in the damage zone. Consider a break.").assertExists()
    }

    @Test
    fun noSessionShowsOffline() {
        launchApp()
        waitForText("Offline")
        rule.onNodeWithText("Your ears are resting. Recovery time matters.").assertExists()
    }

    @Test
    fun sessionAcrossMidnightCountsOnlyTodaysPartAndTheWeekEndsToday() {
        insertSessions(session("Pixel Buds", "AA:01", dayStart(0) - 30 * MINUTE, 50))
        val viewModel = launchApp().viewModel()
        // Waiting on both flows keeps the assertions from reading the chart before today's minutes
        // have been filled in.
        waitUntil { viewModel.weeklyChartData.value.isNotEmpty() && viewModel.todayUsageMinutes.value > 0f }
        // The session starts 30 minutes before midnight and lasts 50, so 30 minutes land on
        // yesterday and only 20 on today.
        assertEquals(20f, viewModel.todayUsageMinutes.value, 0.01f)

        val chart = viewModel.weeklyChartData.value
        assertEquals(7, chart.size)
        // The chart's last entry is today, labelled with the short weekday name of the current
        // date.
        assertEquals(SimpleDateFormat("EEE", Locale.getDefault()).format(Date()), chart.last().dayLabel)
        assertEquals(listOf(30f, 20f), chart.takeLast(2).map { it.durationMinutes })
        assertEquals("20m", chart.last().formattedDuration)
    }

    @Test
    fun tickerAfterMidnightCountsOnlyTodaysPartOfTheOpenSession() {
        val viewModel = launchApp().viewModel()
        waitUntil { viewModel.weeklyChartData.value.isNotEmpty() }
        // One pass of the ticker over a session that began half an hour before midnight
        runBlocking { withTimeoutOrNull(500) { viewModel.runSessionTicker(session("Pixel Buds", "AA:01", dayStart(0) - 30 * MINUTE, null)) } }
        // The open session has run since 30 minutes before midnight, yet only the minutes since
        // midnight may count; the 0.1-minute tolerance covers the time between the ticker's pass
        // and this reading.
        val sinceMidnight = (System.currentTimeMillis() - dayStart(0)) / MINUTE.toFloat()
        assertEquals(sinceMidnight, viewModel.todayUsageMinutes.value, 0.1f)
        assertEquals(sinceMidnight, viewModel.weeklyChartData.value.last().durationMinutes, 0.1f)
    }

    @Test
    fun streakStopsAtTheLastDayOverTheLimit() {
        // Daily totals from three days back to today are 30, 200, 30 and 30 minutes. Only the
        // 200-minute day is expected to be over the limit, so the streak counts yesterday and
        // today.
        insertSessions(
            session("Pixel Buds", "AA:01", dayStart(3) + 600 * MINUTE, 30),
            session("Pixel Buds", "AA:01", dayStart(2) + 600 * MINUTE, 200),
            session("Pixel Buds", "AA:01", dayStart(1) + 600 * MINUTE, 30),
            session("Pixel Buds", "AA:01", dayStart(0) + 60 * MINUTE, 30)
        )
        val viewModel = launchApp().viewModel()
        // safeStreakDays reads 0 until it is computed, so a non-zero value marks the first result.
        waitUntil { viewModel.safeStreakDays.value != 0 }
        assertEquals(2, viewModel.safeStreakDays.value)
        assertEquals(2, viewModel.weeklyRecap.value.streakDays)
    }

    @Test
    fun exposureWeighsEachThreeDecibelsDoubleAndRestIndexCountsLongSessionsAndShortRests() {
        val now = System.currentTimeMillis()
        // The 83 dB session runs from 100 to 30 minutes ago and the next one starts 25 minutes
        // ago, leaving the 5-minute rest that the index penalises.
        insertSessions(
            session("Pixel Buds", "AA:01", now - 100 * MINUTE, 70, dbSpl = 83f),
            session("Pixel Buds", "AA:01", now - 25 * MINUTE, 10)
        )
        val viewModel = launchApp().viewModel()
        // 150 / 342.86 × 100 ≈ 43.75% of the daily dose, and the rest index works out to 51.67,
        // which rounds to 52.
        waitUntil { viewModel.todayWhoDose.value > 0f && viewModel.earRestIndex.value < 100 }
        // (70 min × 2 + 10 min) of a daily allowance of 40 h × 60 / 7 at 80 dB
        assertEquals(150 / (40 * 60 / 7f) * 100, viewModel.todayWhoDose.value, 0.01f)
        // 100 − 50 × 80/120 − 10 for the session over 60 min − 5 for the 5-minute rest
        assertEquals(52, viewModel.earRestIndex.value)
    }

    @Test
    fun calibrationOffsetRaisesTheTickersDecibelEstimate() {
        // A +5 dB offset is stored for AA:01 before launch, so the estimate for that device's open
        // session should include it.
        runBlocking { app.database.deviceCalibrationDao().insertCalibration(DeviceCalibration("AA:01", 5f)) }
        // Music stream volume 9, with music marked active, gives 60 + 40 × 0.6 = 84 dB before the
        // offset.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        shadowOf(audioManager).setIsMusicActive(true)
        insertSessions(session("Pixel Buds", "AA:01", System.currentTimeMillis() - 5 * MINUTE, null))
        val viewModel = launchApp().viewModel()
        waitUntil { viewModel.estimatedDbSpl.value > 0f }
        // 60 + 40 × 9/15 dB, plus the device's offset
        assertEquals(89f, viewModel.estimatedDbSpl.value, 0.01f)
    }
}
