/*
 * Room row for one Bluetooth device connection, where disconnectTime stays null while the session
 * is open, which the DAO's active-session lookups depend on.
 */
package com.caltatix.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bluetooth_sessions")
data class BluetoothSession(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val deviceName: String,
    val deviceAddress: String,
    val connectTime: Long,
    val disconnectTime: Long? = null,
    val durationMillis: Long = 0L,
    val sourceAppName: String? = null,
    val sourcePackageName: String? = null,
    val averageVolumeLevel: Float = 0.5f,
    val estimatedDbSpl: Float = 75.0f,
    val deviceType: String = "EARBUDS"
)
