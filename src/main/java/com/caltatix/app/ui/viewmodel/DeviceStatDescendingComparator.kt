/*
 * Orders device stats by total minutes used, largest first, by swapping the arguments to
 * compareValues.
 */
package com.caltatix.app.ui.viewmodel

internal class DeviceStatDescendingComparator : java.util.Comparator<DashboardViewModel.DeviceStatItem> {
    override fun compare(a: DashboardViewModel.DeviceStatItem, b: DashboardViewModel.DeviceStatItem): Int =
        compareValues(b.totalMinutesUsed, a.totalMinutesUsed)
}
