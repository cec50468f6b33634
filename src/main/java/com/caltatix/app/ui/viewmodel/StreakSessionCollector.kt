/*
 * Passes each emitted session list unchanged to the view model's streak calculation; it holds no
 * state.
 */
package com.caltatix.app.ui.viewmodel

import com.caltatix.app.data.BluetoothSession

internal class StreakSessionCollector(
    private val viewModel: DashboardViewModel
) : kotlinx.coroutines.flow.FlowCollector<List<BluetoothSession>> {
    override suspend fun emit(value: List<BluetoothSession>) {
        viewModel.calculateStreak(value)
    }
}
