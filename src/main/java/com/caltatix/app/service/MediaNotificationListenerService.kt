package com.caltatix.app.service

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log

/**
 * System notification listener; it logs when the listener connects and handles no notification.
 */
class MediaNotificationListenerService : NotificationListenerService() {

    /**
     * Runs once the system binds the listener, which needs the user to grant notification access.
     */
    override fun onListenerConnected() {
        super.onListenerConnected()
        Log.d("LobeMediaListener", "Listener connected. Media tracking unlocked.")
    }

    /**
     * Posted and removed notifications are ignored.
     */
    override fun onNotificationPosted(sbn: StatusBarNotification?) {}

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {}
}
