package com.caltatix.app.ui.viewmodel

import android.content.Context
import android.media.AudioManager
import com.caltatix.app.data.BluetoothSession
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

internal suspend fun DashboardViewModel.runSessionTicker(activeSession: BluetoothSession) {
    var exposureMinute = -1L
    // The loop ends only when the coroutine is cancelled at a suspension point.
    while (true) {
        // Elapsed duration of the active session
        val currentTime = System.currentTimeMillis()
        val elapsedActive = currentTime - activeSession.connectTime
        _activeSessionDurationMillis.value = elapsedActive

        // Bounds of today (milliseconds are not cleared here)
        val dayCal = Calendar.getInstance()
        dayCal.set(Calendar.HOUR_OF_DAY, 0)
        dayCal.set(Calendar.MINUTE, 0)
        dayCal.set(Calendar.SECOND, 0)
        val dayStart = dayCal.timeInMillis
        // Inclusive end, 24 hours minus 1 ms after dayStart; on a 23- or 25-hour day it does not
        // match local midnight.
        val dayEnd = dayStart + 24 * 60 * 60 * 1000L - 1

        // Today's total = completed sessions clipped to today + the active session's elapsed time
        val sessions = sessionDao.getSessionsForDay(dayStart, dayEnd)
        var completedMillis = 0L
        for (session in sessions.filter { it.disconnectTime != null }) {
            val start = maxOf(session.connectTime, dayStart)
            val end = minOf(session.disconnectTime!!, dayEnd)
            // Clipping keeps only today's part of a session, and maxOf(0) drops any that ends
            // before dayStart.
            completedMillis += maxOf(0L, end - start)
        }
        val completedTodayMins = completedMillis / 60000f
        // Only the active session's part since midnight counts, as in ActiveSessionCollector
        val currentTodayMins = completedTodayMins + ((currentTime - maxOf(activeSession.connectTime, dayStart)) / 60000f)
        _todayUsageMinutes.value = currentTodayMins

        // Update today's bar in the weekly distribution graph dynamically
        val updatedChart = _weeklyChartData.value.toMutableList()
        val sdf = SimpleDateFormat("EEE", Locale.getDefault())
        val dayName = sdf.format(Date())
        // The chart labels must use the same default-locale "EEE" form; otherwise the index is -1
        // and no bar updates.
        val todayIndex = updatedChart.indexOfFirst { it.dayLabel == dayName }
        if (todayIndex != -1) {
            val hrs = (currentTodayMins / 60).toInt()
            val mins = (currentTodayMins % 60).toInt()
            // For example, 135.7 minutes gives "2h 15m", and 42.3 gives "42m".
            val formatText = if (hrs > 0) "${hrs}h ${mins}m" else "${mins}m"
            updatedChart[todayIndex] = updatedChart[todayIndex].copy(
                durationMinutes = currentTodayMins,
                formattedDuration = formatText
            )
            _weeklyChartData.value = updatedChart
        }

        // Dynamic exposure tracker increment, once for each new minute of the session, so a pass
        // that takes over a second cannot skip it
        if (elapsedActive / 60000 != exposureMinute) {
            exposureMinute = elapsedActive / 60000
            updateHourlyExposure()
        }

        // Get AudioManager and convert system volume to dB estimate
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val streamType = if (audioManager.mode == AudioManager.MODE_IN_COMMUNICATION ||
            audioManager.mode == AudioManager.MODE_IN_CALL) {
            AudioManager.STREAM_VOICE_CALL
        } else {
            AudioManager.STREAM_MUSIC
        }
        val maxVol = audioManager.getStreamMaxVolume(streamType).toFloat()
        val currentVol = audioManager.getStreamVolume(streamType).toFloat()
        // A max of 0 would divide by zero. For example, 7 of 15 gives 46%, which becomes 60 + 18.4
        // = 78.4 dB.
        val volPercent = if (maxVol > 0) ((currentVol / maxVol) * 100).toInt() else 0
        _activeVolumePercent.value = volPercent

        // Check the calibration database for this device
        val calibration = calibrationDao.getCalibration(activeSession.deviceAddress)

        // Base dB SPL sliding scale model:
        // We model scale from 60dB (0%) to 100dB (100%).
        val baseDb = 60f + ((volPercent / 100f) * 40f)

        // Apply the device's calibration offset, if any
        val calibratedDb = if (calibration != null) {
            baseDb + calibration.offsetDb
        } else {
            baseDb
        }
        _estimatedDbSpl.value = calibratedDb

        delay(1000)

        // Force re-observation of sessions when the day boundary rolls over during an active session
        // so today/week totals reset to the new day.
        val currentCal = Calendar.getInstance()
        currentCal.set(Calendar.HOUR_OF_DAY, 0)
        currentCal.set(Calendar.MINUTE, 0)
        currentCal.set(Calendar.SECOND, 0)
        currentCal.set(Calendar.MILLISECOND, 0)
        val newDayStart = currentCal.timeInMillis
        // Zero means no day has been observed yet. The old jobs are cancelled before
        // observeSessions() so only one pair of observers stays active.
        if (currentObservedDayStart > 0L && newDayStart != currentObservedDayStart) {
            todaySessionsJob?.cancel()
            weeklySessionsJob?.cancel()
            observeSessions()
        }
    }
}
