package com.caltatix.app.ui.components

/**
 * formattedDuration is stored as given, not derived from durationMinutes.
 */
data class BarChartData(
    val dayLabel: String,
    val durationMinutes: Float, // 时长（分钟）
    val formattedDuration: String // 格式化时长
)
