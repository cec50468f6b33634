package com.caltatix.app.ui.components

/**
 * formattedDuration is stored as given, not derived from durationMinutes.
 */
data class BarChartData(
    val dayLabel: String,
    val durationMinutes: Float, // Duration in minutes
    val formattedDuration: String // Duration as shown, e.g. "2h 15m"
)
