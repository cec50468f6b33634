/*
 * Room data-access interface over bluetooth_sessions. It offers single-row writes and full or
 * per-day listings, either as one-shot suspend calls or as Flows that re-emit when Room sees the
 * table change. Open sessions are found by a null disconnectTime. Two aggregate queries fill
 * DayTotal and AppUsageStat by matching their column aliases to those classes' property names.
 */
package com.caltatix.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface BluetoothSessionDao {
    /**
     * REPLACE makes a session with an existing id overwrite that row, while id 0 lets Room
     * generate one, and the returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSession(session: BluetoothSession): Long

    @Update
    suspend fun updateSession(session: BluetoothSession)

    @Delete
    suspend fun deleteSession(session: BluetoothSession)

    @Query("DELETE FROM bluetooth_sessions")
    suspend fun deleteAllSessions()

    @Query("SELECT * FROM bluetooth_sessions ORDER BY connectTime DESC")
    suspend fun getAllSessions(): List<BluetoothSession>

    @Query("SELECT * FROM bluetooth_sessions ORDER BY connectTime DESC")
    fun getAllSessionsFlow(): Flow<List<BluetoothSession>>

    /**
     * Open sessions are those whose disconnectTime is still null, regardless of device.
     */
    @Query("SELECT * FROM bluetooth_sessions WHERE disconnectTime IS NULL")
    suspend fun getActiveSessions(): List<BluetoothSession>

    /**
     * No ORDER BY is given, so if several open rows share an address, which one LIMIT 1 returns is
     * not defined.
     */
    @Query("SELECT * FROM bluetooth_sessions WHERE deviceAddress = :deviceAddress AND disconnectTime IS NULL LIMIT 1")
    suspend fun getActiveSession(deviceAddress: String): BluetoothSession?

    @Query("SELECT * FROM bluetooth_sessions WHERE connectTime >= :startOfDay AND connectTime <= :endOfDay ORDER BY connectTime DESC")
    suspend fun getSessionsForDay(startOfDay: Long, endOfDay: Long): List<BluetoothSession>

    /**
     * Both bounds are inclusive and filter on connectTime only, so a session that runs past the
     * end bound still counts in full.
     */
    @Query("SELECT * FROM bluetooth_sessions WHERE connectTime >= :startOfDay AND connectTime <= :endOfDay ORDER BY connectTime DESC")
    fun getSessionsForDayFlow(startOfDay: Long, endOfDay: Long): Flow<List<BluetoothSession>>

    @Query("SELECT * FROM bluetooth_sessions WHERE connectTime >= :startTime AND connectTime <= :endTime ORDER BY connectTime ASC")
    fun getSessionsInTimeRangeFlow(startTime: Long, endTime: Long): Flow<List<BluetoothSession>>

    /**
     * connectTime is integer-divided from millis to seconds for 'unixepoch', then formatted in the
     * device's local zone. Each session's whole duration counts toward the local date it started,
     * even when it crosses midnight.
     */
    @Query("""
        SELECT 
            strftime('%Y-%m-%d', connectTime / 1000, 'unixepoch', 'localtime') as dateString, 
            SUM(durationMillis) as totalDurationMillis 
        FROM bluetooth_sessions 
        WHERE connectTime >= :startTime AND connectTime <= :endTime 
        GROUP BY dateString 
        ORDER BY dateString ASC
    """)
    fun getDailyTotals(startTime: Long, endTime: Long): Flow<List<DayTotal>>

    /**
     * Null app names fold into one 'Unknown App' group, so this query never yields a null
     * sourceAppName despite the nullable property.
     */
    @Query("""
        SELECT 
            COALESCE(sourceAppName, 'Unknown App') as sourceAppName, 
            SUM(durationMillis) as totalDurationMillis 
        FROM bluetooth_sessions 
        WHERE connectTime >= :startTime AND connectTime <= :endTime 
        GROUP BY COALESCE(sourceAppName, 'Unknown App') 
        ORDER BY totalDurationMillis DESC
    """)
    fun getAppUsageBreakdown(startTime: Long, endTime: Long): Flow<List<AppUsageStat>>
}
