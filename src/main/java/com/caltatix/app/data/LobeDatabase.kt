/*
 * Declares the Room database holding both tables and hands out a single process-wide instance,
 * built lazily with double-checked locking on the companion object.
 */
package com.caltatix.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [BluetoothSession::class, DeviceCalibration::class],
    version = 3,
    exportSchema = false
)
abstract class LobeDatabase : RoomDatabase() {
    abstract fun bluetoothSessionDao(): BluetoothSessionDao
    abstract fun deviceCalibrationDao(): DeviceCalibrationDao

    companion object {
        @Volatile
        private var INSTANCE: LobeDatabase? = null

        fun getDatabase(context: Context): LobeDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    LobeDatabase::class.java,
                    "lobe_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
