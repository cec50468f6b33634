/*
 * For each session list, refreshes the weekly chart, daily average, weekly recap and per-device
 * stats in the view model, in that order.
 */
package com.caltatix.app.ui.viewmodel

import com.caltatix.app.data.BluetoothSession

internal class WeeklyChartCollector(
    private val viewModel: DashboardViewModel
) : kotlinx.coroutines.flow.FlowCollector<List<BluetoothSession>> {
    override suspend fun emit(value: List<BluetoothSession>) {
        val chartData = viewModel.computeWeeklyChartData(value)
        viewModel._weeklyChartData.value = chartData
        // The average is taken over the chart entries and truncated toward zero: 30, 45 and 0
        // minutes give 25.
        val avgMins = if (chartData.isNotEmpty()) chartData.sumOf { it.durationMinutes.toDouble() } / chartData.size else 0.0
        viewModel._averageDailyMinutes.value = avgMins.toInt()
        viewModel.generateWeeklyRecap(value)
        viewModel._deviceUsageStats.value = viewModel.computeDeviceStats(value)
    }
}
