package com.caltatix.app.service

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log

/**
 * 系统级通知监听服务；仅在监听器连接时记录日志，通知回调不做处理。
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
