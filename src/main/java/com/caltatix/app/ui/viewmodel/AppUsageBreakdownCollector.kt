/*
 * Converts per-app usage stats into breakdown items, giving each app's minutes and its share of
 * the combined total, and publishes the list to the view model.
 */
package com.caltatix.app.ui.viewmodel

import com.caltatix.app.data.AppUsageStat

internal class AppUsageBreakdownCollector(
    private val viewModel: DashboardViewModel
) : kotlinx.coroutines.flow.FlowCollector<List<AppUsageStat>> {
    override suspend fun emit(value: List<AppUsageStat>) {
        // The share is a fraction from 0 to 1, not a percent; a zero total gives 0 for every app
        // instead of dividing by zero.
        val totalMins = value.sumOf { it.totalDurationMillis } / 60000f
        viewModel._appUsageBreakdown.value = value
            .map {
                val appMins = it.totalDurationMillis / 60000f
                DashboardViewModel.AppUsageItem(
                    appName = it.sourceAppName ?: "Other",
                    durationMinutes = appMins,
                    percentage = if (totalMins > 0) (appMins / totalMins) else 0f
                )
            }
    }
}
