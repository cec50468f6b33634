/*
 * Exposes six user settings as Kotlin properties backed by one private SharedPreferences file:
 * each getter returns a fixed default when its key is absent, and each setter writes with apply(),
 * which updates the in-memory value at once and saves to disk in the background.
 */
package com.caltatix.app.data

import android.content.Context
import android.content.SharedPreferences

/**
 * App preferences manager using SharedPreferences.
 */
class PreferencesManager(context: Context) {
    /**
     * Every property reads and writes this single store, so all instances using the same file name
     * see the same values.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("lobe_preferences", Context.MODE_PRIVATE)

    /**
     * These key strings identify stored values, so renaming one leaves old data unreachable and
     * its getter falls back to the default.
     */
    companion object {
        private const val KEY_DAILY_LIMIT_MINUTES = "daily_limit_minutes"
        private const val KEY_BREAK_THRESHOLD_MINUTES = "break_threshold_minutes"
        private const val KEY_ENABLE_BREAK_REMINDERS = "enable_break_reminders"
        private const val KEY_ENABLE_TRACKING = "enable_tracking"
        private const val KEY_USERNAME = "username"
        // Read with a default of false, so a fresh install reports history as never cleared.
        private const val KEY_HAS_CLEARED_HISTORY = "has_cleared_history"
    }

    // Daily limit in minutes (default: 120 = 2 hours)
    var dailyLimitMinutes: Int
        get() = prefs.getInt(KEY_DAILY_LIMIT_MINUTES, 120)
        set(value) = prefs.edit().putInt(KEY_DAILY_LIMIT_MINUTES, value).apply()

    // Break reminder threshold in minutes (default: 60 = 1 hour)
    var breakThresholdMinutes: Int
        get() = prefs.getInt(KEY_BREAK_THRESHOLD_MINUTES, 60)
        set(value) = prefs.edit().putInt(KEY_BREAK_THRESHOLD_MINUTES, value).apply()

    // Enable break reminders
    var enableBreakReminders: Boolean
        get() = prefs.getBoolean(KEY_ENABLE_BREAK_REMINDERS, true)
        set(value) = prefs.edit().putBoolean(KEY_ENABLE_BREAK_REMINDERS, value).apply()

    // Enable tracking
    var enableTracking: Boolean
        get() = prefs.getBoolean(KEY_ENABLE_TRACKING, true)
        set(value) = prefs.edit().putBoolean(KEY_ENABLE_TRACKING, value).apply()

    // Username (default: "Guest")
    var username: String
        get() = prefs.getString(KEY_USERNAME, "Guest") ?: "Guest"
        set(value) = prefs.edit().putString(KEY_USERNAME, value).apply()

    // Whether history has been cleared by the user
    var hasClearedHistory: Boolean
        get() = prefs.getBoolean(KEY_HAS_CLEARED_HISTORY, false)
        set(value) = prefs.edit().putBoolean(KEY_HAS_CLEARED_HISTORY, value).apply()
}
