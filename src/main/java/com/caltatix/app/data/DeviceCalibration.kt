/*
 * Stored dB offset for one device, one row per address.
 */
package com.caltatix.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "device_calibrations")
data class DeviceCalibration(
    @PrimaryKey
    val deviceAddress: String,
    val offsetDb: Float
)
