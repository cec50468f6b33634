/*
 * Saves and looks up a device's calibration offset. Since deviceAddress is the primary key, saving
 * again for the same address replaces the earlier offset.
 */
package com.caltatix.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DeviceCalibrationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCalibration(calibration: DeviceCalibration)

    @Query("SELECT * FROM device_calibrations WHERE deviceAddress = :deviceAddress LIMIT 1")
    suspend fun getCalibration(deviceAddress: String): DeviceCalibration?
}
