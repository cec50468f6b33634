package com.caltatix.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.caltatix.app.data.LobeDatabase
import com.caltatix.app.data.PreferencesManager

/**
 * Holds the app-wide database and preferences, and creates the two notification channels that
 * HearingHealthService posts to.
 */
class LobeApplication : Application() {
    val database: LobeDatabase by lazy { LobeDatabase.getDatabase(this) }
    val preferencesManager: PreferencesManager by lazy { PreferencesManager(this) }

    override fun onCreate() {
        super.onCreate()
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel("lobe_tracking_channel", "Listening tracking", NotificationManager.IMPORTANCE_LOW)
        )
        manager.createNotificationChannel(
            NotificationChannel("lobe_alerts_channel", "Hearing alerts", NotificationManager.IMPORTANCE_HIGH)
        )
    }
}
