/*
 * Orders sessions by connect time, earliest first, using compareValues on the raw timestamps.
 */
package com.caltatix.app.ui.viewmodel

import com.caltatix.app.data.BluetoothSession

internal class SessionConnectTimeComparator : java.util.Comparator<BluetoothSession> {
    override fun compare(a: BluetoothSession, b: BluetoothSession): Int =
        compareValues(a.connectTime, b.connectTime)
}
