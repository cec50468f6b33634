/*
 * Checks that sessions in the database and values kept by PreferencesManager survive the database
 * being closed and its singleton dropped, which the test treats as a process restart.
 */
package com.caltatix.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltatix.app.data.LobeDatabase
import com.caltatix.app.data.PreferencesManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.util.ReflectionHelpers

@RunWith(AndroidJUnit4::class)
class DataTest {
    /** Closes the database and forgets it, as the end of the process would. */
    private fun endProcess() {
        LobeDatabase.getDatabase(app).close()
        // Clearing INSTANCE makes the next getDatabase open a new database from storage instead of
        // returning the closed one.
        ReflectionHelpers.setStaticField(LobeDatabase::class.java, "INSTANCE", null)
    }

    @Test
    fun sessionsAndSettingsOutliveARestart() {
        // Drops any instance opened before the test, so the writes below go through a newly opened
        // database.
        endProcess()
        app.preferencesManager.username = "Ada"
        insertSessions(session("Buds", "00:00:00:00:AA:01", dayStart(0), 30))
        endProcess()
        // A new PreferencesManager reads the username back from storage rather than from the app's
        // existing instance.
        assertEquals("Ada", PreferencesManager(app).username)
        val sessions = runBlocking { LobeDatabase.getDatabase(app).bluetoothSessionDao().getAllSessions() }
        // The 30-minute session comes back as 30 × MINUTE milliseconds.
        assertEquals(listOf("Buds" to 30 * MINUTE), sessions.map { it.deviceName to it.durationMillis })
    }
}
