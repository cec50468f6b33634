/*
 * Turns each emitted session list into dashboard state. The first session with no disconnect time
 * marks the live connection and starts the session ticker. The minutes listened within the day
 * bounds are then summed and passed on to the hearing health calculation.
 */
package com.caltatix.app.ui.viewmodel

import com.caltatix.app.data.BluetoothSession

internal class ActiveSessionCollector(
    private val viewModel: DashboardViewModel,
    private val startOfDay: Long,
    private val endOfDay: Long
) : kotlinx.coroutines.flow.FlowCollector<List<BluetoothSession>> {
    override suspend fun emit(value: List<BluetoothSession>) {
        // Only the first open session counts as live; any other open sessions are left out of both
        // the live state and the minute total.
        val active = value.firstOrNull { it.disconnectTime == null }
        if (active != null) {
            viewModel._isConnected.value = true
            viewModel._activeDeviceName.value = active.deviceName
            viewModel._activeDeviceAddress.value = active.deviceAddress
            viewModel.startSessionTicker(active)
        } else {
            viewModel._isConnected.value = false
            viewModel._activeDeviceName.value = null
            viewModel._activeDeviceAddress.value = null
            viewModel.stopSessionTicker()
        }

        // Only the part of each finished session that falls within today counts
        var totalMins = 0f
        for (s in value) {
            if (s.disconnectTime != null) {
                // Each session is clipped to the day bounds: one that starts 30 minutes before
                // startOfDay and ends 30 minutes after it adds 30 minutes, and one wholly outside
                // adds zero.
                val start = maxOf(s.connectTime, startOfDay)
                val end = minOf(s.disconnectTime!!, endOfDay)
                totalMins += maxOf(0L, end - start) / 60000f
            }
        }
        // The open session counts up to now, from its connect time or startOfDay, whichever is
        // later.
        totalMins += active?.let { (System.currentTimeMillis() - maxOf(it.connectTime, startOfDay)) / 60000f } ?: 0f
        viewModel._todayUsageMinutes.value = totalMins

        viewModel.calculateHearingHealthIndex(totalMins, value)
    }
}
