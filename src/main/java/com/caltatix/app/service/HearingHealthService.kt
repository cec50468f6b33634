/*
 * Keeps a record of listening sessions, one per connected audio output, in a database, and raises
 * hearing-health alerts while audio plays. Bluetooth events from BluetoothReceiver, wired-headset
 * plug broadcasts, volume broadcasts and an audio playback callback update the in-memory device
 * map and playing flag, then call evaluateTrackingState. That call either opens or reuses a
 * database session for each connected device and starts a 15-second ticker, or closes every open
 * session and shows a standby notification. Each tick re-checks playback, refreshes the ongoing
 * notification and applies the continuous-play and daily-limit rules, with a key set that keeps
 * each alert from repeating. onCreate must run before any callback because it sets the lateinit
 * DAO, preferences and audio manager.
 */
package com.caltatix.app.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.media.AudioManager
import android.media.AudioPlaybackConfiguration
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat

import com.caltatix.app.LobeApplication
import com.caltatix.app.MainActivity
import com.caltatix.app.R
import com.caltatix.app.data.BluetoothSession
import com.caltatix.app.data.BluetoothSessionDao
import com.caltatix.app.data.PreferencesManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class HearingHealthService : Service(), BluetoothReceiver.BluetoothStateListener {

    companion object {
        private const val TAG = "HearingHealthService"
        /**
         * One tracking ID is shared by startForeground and every later status update, so they all
         * replace the same ongoing notification. Each alert ID is reused by its rule, so a newer
         * alert replaces the older one. The IDs also serve as PendingIntent request codes.
         */
        const val NOTIFICATION_ID_TRACKING = 1001
        const val NOTIFICATION_ID_ALERT_CONTINUOUS = 1002
        const val NOTIFICATION_ID_ALERT_LIMIT = 1003
    }

    private val binder = LocalBinder()
    private val serviceJob = SupervisorJob()
    /**
     * Database and evaluation work runs on the IO dispatcher. With a SupervisorJob, one failing
     * child coroutine does not cancel its siblings. Cancelling serviceJob in onDestroy stops every
     * coroutine launched here, the ticker included.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)

    /**
     * Set in onCreate. Any callback that arrives before then would fail on these fields.
     */
    private lateinit var sessionDao: BluetoothSessionDao
    private lateinit var prefsManager: PreferencesManager
    private var notificationManager: NotificationManager? = null
    private lateinit var audioManager: AudioManager
    private var bluetoothReceiver: BluetoothReceiver? = null

    // In-memory state for fast ticker updates
    private val activeSessions = mutableMapOf<String, BluetoothSession>()
    /**
     * Keyed by device address. The wired headset uses the fixed key "WIRED_HEADSET", so there is
     * at most one wired entry. Writes and the iteration in evaluateTrackingState lock on this map.
     */
    private val connectedDevices = mutableMapOf<String, ConnectedDevice>()
    /**
     * Written by the playback callback, by onDeviceConnected and by the ticker.
     * evaluateTrackingState reads it as one of three signals that audio is playing.
     */
    private var isMediaPlaying = false
    private var currentActiveAppName: String? = null
    /**
     * Fraction of the current stream's maximum volume, from 0 to 1. It holds 0.5 until
     * updateVolumeLevel first runs in onCreate.
     */
    private var currentVolumeLevel: Float = 0.5f
    private var tickerJob: Job? = null
    private val sessionMutex = Mutex()
    /**
     * Keys of alerts already shown. An alert is posted only if its key is absent. The set lives in
     * memory, so it starts empty whenever the service is created.
     */
    private val notifiedAlerts = mutableSetOf<String>()

    /**
     * type is a category string: "EARBUDS", "CAR" or "SPEAKER" on the paths shown here.
     */
    data class ConnectedDevice(val name: String, val address: String, val type: String)

    private val volumeReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {
            // Recomputes the volume fraction on every volume change, so a session opened later
            // records the current level.
            if (intent?.action == "android.media.VOLUME_CHANGED_ACTION") {
                updateVolumeLevel()
            }
        }
    }

    private val wiredHeadsetReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {
            if (intent?.action == android.content.Intent.ACTION_HEADSET_PLUG) {
                // State 1 means plugged in; any other value counts as unplugged. A missing extra
                // defaults to 0 and is therefore treated as an unplug.
                val state = intent.getIntExtra("state", 0)
                val name = intent.getStringExtra("name") ?: "Wired Headset"
                if (state == 1) {
                    // Wired headsets enter the same connect path as Bluetooth devices, under the
                    // fixed address and typed as earbuds.
                    onDeviceConnected(name, "WIRED_HEADSET", "EARBUDS")
                } else {
                    onDeviceDisconnected("WIRED_HEADSET")
                }
            }
        }
    }

    private val playbackCallback = object : AudioManager.AudioPlaybackCallback() {
        override fun onPlaybackConfigChanged(configs: MutableList<android.media.AudioPlaybackConfiguration>?) {
            super.onPlaybackConfigChanged(configs)
            // The app name is refreshed on every playback change. Tracking is re-evaluated only
            // when the music-active state actually flips, so other configuration changes do not
            // restart session logic.
            updateActiveAppSource(configs)
            val isPlaying = audioManager.isMusicActive
            if (isMediaPlaying != isPlaying) {
                isMediaPlaying = isPlaying
                evaluateTrackingState()
            }
        }
    }

    /**
     * Uses the voice-call stream while the phone is in a call or communication mode, and the music
     * stream otherwise. For example, 9 of a maximum 15 gives 0.6. A maximum of 0 yields 0 rather
     * than dividing by zero.
     */
    private fun updateVolumeLevel() {
        val streamType = when {
            audioManager.mode == AudioManager.MODE_IN_COMMUNICATION -> AudioManager.STREAM_VOICE_CALL
            audioManager.mode == AudioManager.MODE_IN_CALL -> AudioManager.STREAM_VOICE_CALL
            else -> AudioManager.STREAM_MUSIC
        }
        val maxVolume = audioManager.getStreamMaxVolume(streamType).toFloat()
        val currentVolume = audioManager.getStreamVolume(streamType).toFloat()
        currentVolumeLevel = if (maxVolume > 0f) currentVolume / maxVolume else 0f
    }

    /**
     * Media sessions can only be listed through an enabled notification listener, so the method
     * first checks whether this package appears in the system's enabled-listener setting. If there
     * is no access, no session is playing, or an exception occurs, the name becomes null and new
     * sessions fall back to "Media".
     */
    private fun updateActiveAppSource(configs: List<AudioPlaybackConfiguration>?) {
        val enabledListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        val isEnabled = enabledListeners?.contains(packageName) == true

        if (isEnabled) {
            try {
                val mediaSessionManager = getSystemService(Context.MEDIA_SESSION_SERVICE) as android.media.session.MediaSessionManager
                val componentName = android.content.ComponentName(this, MediaNotificationListenerService::class.java)
                val activeSessions = mediaSessionManager.getActiveSessions(componentName)
                
                // Only the first session in the playing state is used. Other sessions playing at
                // the same time are ignored.
                val playingSession = activeSessions.firstOrNull { 
                    it.playbackState?.state == android.media.session.PlaybackState.STATE_PLAYING 
                }
                
                if (playingSession != null) {
                    val pkg = playingSession.packageName
                    val resolvedName = when {
                        pkg.contains("spotify") -> "Spotify"
                        pkg.contains("youtube") -> "YouTube"
                        pkg.contains("apple.music") -> "Apple Music"
                        pkg.contains("netflix") -> "Netflix"
                        pkg.contains("soundcloud") -> "SoundCloud"
                        pkg.contains("tidal") -> "Tidal"
                        pkg.contains("amazon.mp3") -> "Amazon Music"
                        pkg.contains("deezer") -> "Deezer"
                        else -> {
                            // Unknown packages use their last dotted segment with its first letter
                            // capitalised; for example "org.example.player" becomes "Player".
                            pkg.split(".").last().replaceFirstChar { it.uppercaseChar() }
                        }
                    }
                    currentActiveAppName = resolvedName
                    Log.d(TAG, "Exact app tracking resolved to: $currentActiveAppName")
                    return
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get active media sessions", e)
            }
        }
        currentActiveAppName = null
    }

    /**
     * Audio counts as playing when the cached flag, the music-active query or a call mode is true.
     * Example: a device is connected but media is paused and there is no call, so sessions are
     * closed, the ticker stops and the notification reads "Media paused. Standing by...". With no
     * devices, the text names that reason instead.
     */
    private fun evaluateTrackingState() {
        serviceScope.launch {
            val isInCall = audioManager.mode == AudioManager.MODE_IN_CALL || audioManager.mode == AudioManager.MODE_IN_COMMUNICATION
            val actuallyPlaying = isMediaPlaying || audioManager.isMusicActive || isInCall
            if (connectedDevices.isNotEmpty() && actuallyPlaying) {
                synchronized(connectedDevices) {
                    connectedDevices.values.forEach { device ->
                        startSessionForDevice(device.name, device.address, device.type)
                    }
                }
            } else {
                // Not playing or no headphones: wrap up and stop ticker
                wrapUpActiveSessions()
                stopTicker()
                val standbyText = if (connectedDevices.isEmpty()) "No earbuds connected. Standing by..." else "Media paused. Standing by..."
                val notification = buildTrackingNotification(standbyText, isActive = false)
                notificationManager?.notify(NOTIFICATION_ID_TRACKING, notification)
            }
        }
    }

    /**
     * If the database already has an open session for this address, for example from an earlier
     * evaluation, that row is reused in memory instead of inserting a duplicate. The ticker starts
     * after the lock is released, and startTicker does nothing if a ticker is already running.
     */
    private fun startSessionForDevice(deviceName: String, deviceAddress: String, deviceType: String) {
        serviceScope.launch {
            // The look-up and the insert run one call at a time, so two evaluations close together
            // cannot both find no session and insert one each.
            sessionMutex.withLock {
                val activeSession = sessionDao.getActiveSession(deviceAddress)
                if (activeSession != null) {
                    synchronized(activeSessions) {
                        activeSessions[deviceAddress] = activeSession
                    }
                } else {
                    updateVolumeLevel()
                    // Maps volume linearly onto 60–100: a fraction of 0.5 gives 80.0, and full
                    // volume gives 100.0.
                    val estimatedSpl = 60.0f + (currentVolumeLevel * 40.0f)
                    val session = BluetoothSession(
                        deviceName = deviceName,
                        deviceAddress = deviceAddress,
                        connectTime = System.currentTimeMillis(),
                        sourceAppName = currentActiveAppName ?: "Media",
                        averageVolumeLevel = currentVolumeLevel,
                        estimatedDbSpl = estimatedSpl,
                        deviceType = deviceType
                    )
                    val id = sessionDao.insertSession(session)
                    // The copy carries the generated row ID, so later updateSession calls target
                    // this row. The Long ID is narrowed to Int.
                    val insertedSession = session.copy(id = id.toInt())
                    synchronized(activeSessions) {
                        activeSessions[deviceAddress] = insertedSession
                    }
                    Log.d(TAG, "Database session started: ID=$id")
                }
            }
            startTicker()
        }
    }

    /**
     * Dependencies are assigned before any receiver or callback is registered, because those
     * handlers use audioManager and sessionDao straight away.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service onCreate")

        val app = application as LobeApplication
        sessionDao = app.database.bluetoothSessionDao()
        prefsManager = app.preferencesManager
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Monitor media volume level and exact media playback status
        registerReceiver(volumeReceiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
        registerReceiver(wiredHeadsetReceiver, IntentFilter(android.content.Intent.ACTION_HEADSET_PLUG))
        // Delivering callbacks on the main looper means onPlaybackConfigChanged runs on the main
        // thread.
        audioManager.registerAudioPlaybackCallback(playbackCallback, android.os.Handler(android.os.Looper.getMainLooper()))
        updateVolumeLevel()

        // Register BluetoothReceiver dynamically
        bluetoothReceiver = BluetoothReceiver(this)
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        registerReceiver(bluetoothReceiver, filter)

        // Check existing active connections on startup
        serviceScope.launch {
            // Picks up devices that were already connected before the service started, since no
            // connect broadcast will arrive for them.
            checkExistingConnections()
        }
    }

    /**
     * On API 34 and above, the connected-device foreground type is passed explicitly. START_STICKY
     * asks the system to recreate the service after it is killed; the intent is not read, so a
     * null intent is fine.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "Service onStartCommand")

        // Build initial tracking notification (Standby)
        val initialNotification = buildTrackingNotification("Scanning for Bluetooth devices...", isActive = false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                NOTIFICATION_ID_TRACKING, 
                initialNotification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            )
        } else {
            startForeground(NOTIFICATION_ID_TRACKING, initialNotification)
        }

        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * Receivers and the playback callback are removed first so that no new events arrive. Because
     * the scope is cancelled, closing sessions cannot be launched into it. runBlocking holds the
     * main thread until the open database sessions are closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "Service onDestroy")
        bluetoothReceiver?.let { unregisterReceiver(it) }
        unregisterReceiver(volumeReceiver)
        unregisterReceiver(wiredHeadsetReceiver)
        audioManager.unregisterAudioPlaybackCallback(playbackCallback)
        serviceJob.cancel()
        tickerJob?.cancel()
        
        // Synchronously wrap up any active sessions on shutdown
        kotlinx.coroutines.runBlocking {
            wrapUpActiveSessions()
        }
    }

    // BluetoothReceiver callback methods
    override fun onDeviceConnected(name: String, address: String, deviceType: String) {
        // Used for Bluetooth, wired and startup-scan connections alike. A repeated connect for the
        // same address overwrites its entry, so it does not add a second device.
        Log.d(TAG, "Device connected callback: $name ($address)")
        
        synchronized(connectedDevices) {
            connectedDevices[address] = ConnectedDevice(name, address, deviceType)
        }
        
        // Re-query the active state directly
        isMediaPlaying = audioManager.isMusicActive
        evaluateTrackingState()
    }

    /**
     * The device's open database row is preferred, and the in-memory entry is the fallback.
     * Example: connected at 10:00:00 and closed at 10:05:30 gives 330000 ms, logged as 330s.
     * Re-evaluating afterwards keeps the other devices tracking or switches to standby.
     */
    override fun onDeviceDisconnected(address: String) {
        Log.d(TAG, "Device disconnected callback: $address")
        
        synchronized(connectedDevices) {
            connectedDevices.remove(address)
        }
        
        serviceScope.launch {
            // Find matching active session in DB or memory
            val activeSession = sessionDao.getActiveSession(address) ?: activeSessions[address]
            if (activeSession == null) {
                evaluateTrackingState()
                return@launch
            }
            val now = System.currentTimeMillis()
            val duration = now - activeSession.connectTime
            
            val closedSession = activeSession.copy(
                disconnectTime = now,
                durationMillis = duration
            )
            sessionDao.updateSession(closedSession)
            synchronized(activeSessions) {
                activeSessions.remove(address)
            }
            
            Log.d(TAG, "Database session closed: ID=${activeSession.id}, Duration=${duration/1000}s")
            evaluateTrackingState()
        }
    }

    /**
     * Turning Bluetooth off closes every open session, wired ones included, because
     * wrapUpActiveSessions is not filtered by device.
     */
    override fun onBluetoothAdapterStateChanged(enabled: Boolean) {
        if (!enabled) {
            // Bluetooth disabled: wrap up all active sessions
            serviceScope.launch {
                wrapUpActiveSessions()
                stopTicker()
                val notification = buildTrackingNotification("Bluetooth is turned off.", isActive = false)
                notificationManager?.notify(NOTIFICATION_ID_TRACKING, notification)
            }
        } else {
            // Re-query current connections when Bluetooth turned on
            serviceScope.launch {
                checkExistingConnections()
            }
        }
    }

    /**
     * Returns quietly when, on API 31 and above, BLUETOOTH_CONNECT is not granted, or when there
     * is no Bluetooth manager or adapter, or the adapter is off. Only A2DP devices are listed. The
     * proxy callback arrives asynchronously, so this function can return before any device is
     * reported.
     */
    private suspend fun checkExistingConnections() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    this@HearingHealthService,
                    android.Manifest.permission.BLUETOOTH_CONNECT
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "Missing BLUETOOTH_CONNECT permission. Cannot check existing connections.")
                return
            }
        }

        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as? android.bluetooth.BluetoothManager ?: return
        val adapter = bluetoothManager.adapter ?: return
        if (!adapter.isEnabled) return

        adapter.getProfileProxy(this, object : android.bluetooth.BluetoothProfile.ServiceListener {
            @SuppressLint("MissingPermission")
            override fun onServiceConnected(profile: Int, proxy: android.bluetooth.BluetoothProfile?) {
                if (profile == android.bluetooth.BluetoothProfile.A2DP && proxy != null) {
                    val devices = proxy.connectedDevices
                    devices.forEach { device ->
                        Log.d(TAG, "Found existing active earbud connection: ${device.name}")
                        
                        // Car-audio and loudspeaker class codes map to CAR and SPEAKER. Any other
                        // class, or no class at all, stays EARBUDS.
                        var type = "EARBUDS"
                        val deviceClass = device.bluetoothClass
                        if (deviceClass != null) {
                            when (deviceClass.deviceClass) {
                                android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO -> type = "CAR"
                                android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER -> type = "SPEAKER"
                            }
                        }
                        
                        onDeviceConnected(device.name ?: "Bluetooth Audio Device", device.address, type)
                    }
                    // The proxy is released once the current device list has been read; later
                    // changes come through BluetoothReceiver instead.
                    adapter.closeProfileProxy(android.bluetooth.BluetoothProfile.A2DP, proxy)
                }
            }

            override fun onServiceDisconnected(profile: Int) {
                // Ignore disconnect from proxy
            }
        }, android.bluetooth.BluetoothProfile.A2DP)
    }

    /**
     * Closes every row the DAO reports as active, not only those held in memory, and gives all of
     * them the same disconnect timestamp. It serves pause, Bluetooth-off and shutdown alike, and
     * then empties the in-memory map.
     */
    private suspend fun wrapUpActiveSessions() {
        val activeSessionsList = sessionDao.getActiveSessions()
        val now = System.currentTimeMillis()
        activeSessionsList.forEach { session ->
            val dur = now - session.connectTime
            val closedSession = session.copy(disconnectTime = now, durationMillis = dur)
            sessionDao.updateSession(closedSession)
            Log.d(TAG, "Wrapped up session ID=${session.id} on shutdown")
        }
        synchronized(activeSessions) {
            activeSessions.clear()
        }
    }

    @Synchronized
    private fun startTicker() {
        if (tickerJob != null) return
        tickerJob = serviceScope.launch {
            while (isActive) {
                delay(15000L) // 15 seconds
                
                // Double-check playback state during tick
                val isInCall = audioManager.mode == AudioManager.MODE_IN_CALL || audioManager.mode == AudioManager.MODE_IN_COMMUNICATION
                // Unlike evaluateTrackingState, this check ignores the cached flag, so a missed
                // stop event is caught within one tick.
                val stillPlaying = audioManager.isMusicActive || isInCall
                if (isMediaPlaying != stillPlaying) {
                    isMediaPlaying = stillPlaying
                    evaluateTrackingState()
                }
                
                updateActiveNotification()
                checkHearingSafetyRules()
            }
        }
    }

    @Synchronized
    private fun stopTicker() {
        tickerJob?.cancel()
        tickerJob = null
    }

    private fun updateActiveNotification() {
        // A snapshot is taken under the lock so database coroutines can change the map while the
        // text is built.
        val activeList = synchronized(activeSessions) {
            activeSessions.values.toList()
        }
        if (activeList.isEmpty()) return
        
        // Elapsed time is taken from the first tracked session
        val firstSession = activeList.first()
        val now = System.currentTimeMillis()
        val duration = now - firstSession.connectTime
        val minutes = duration / 60000
        
        val text = if (activeList.size > 1) {
            "Connected to ${activeList.size} devices • Active session: ${minutes}m"
        } else {
            "Connected: ${firstSession.deviceName} • Active: ${minutes}m"
        }
        
        val notification = buildTrackingNotification(text, isActive = true)
        notificationManager?.notify(NOTIFICATION_ID_TRACKING, notification)
    }

    /**
     * Both rules work on a snapshot of the in-memory sessions and do nothing while none is open.
     * The continuous rule runs on the ticker coroutine; the daily rule is launched because it
     * queries the database.
     */
    private fun checkHearingSafetyRules() {
        val activeList = synchronized(activeSessions) {
            activeSessions.values.toList()
        }
        if (activeList.isEmpty()) return
        
        val now = System.currentTimeMillis()
        
        // 1. Rule 1: Continuous Play Threshold (checks if ANY active connected device has gone over threshold)
        if (prefsManager.enableBreakReminders) {
            // Example: a threshold of 45 and session 7 at 47 minutes gives key "continuous_7_1".
            // The alert fires once for minutes 45–59, then again at 60 with bucket 2.
            val thresholdMillis = prefsManager.breakThresholdMinutes * 60000L
            activeList.forEach { session ->
                val sessionDuration = now - session.connectTime
                if (sessionDuration >= thresholdMillis) {
                    val minsContinuous = sessionDuration / 60000
                    // Key is the session's and changes every 30 minutes of session time, so the alert
                    // repeats, and comes again for a new session on the same device
                    val key = "continuous_${session.id}_${minsContinuous / 30}"
                    if (!notifiedAlerts.contains(key)) {
                        notifiedAlerts.add(key)
                        triggerCautionNotification(
                            title = "Your Cochlea Needs Rest",
                            body = "$minsContinuous minutes of continuous audio via ${session.deviceName}. Prolonged exposure damages hair cells that never grow back. Give your ears 10 minutes of quiet.",
                            notificationId = NOTIFICATION_ID_ALERT_CONTINUOUS
                        )
                    }
                }
            }
        }
        
        // 2. Rule 2: Daily Exposure Threshold (Checks combined total from Database)
        serviceScope.launch {
            // Local midnight in the default time zone. The day ends 24 hours minus 1 ms later.
            val calendar = java.util.Calendar.getInstance()
            calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
            calendar.set(java.util.Calendar.MINUTE, 0)
            calendar.set(java.util.Calendar.SECOND, 0)
            calendar.set(java.util.Calendar.MILLISECOND, 0)
            val startOfDay = calendar.timeInMillis
            val endOfDay = startOfDay + 86400000L - 1

            val daySessions = sessionDao.getSessionsForDay(startOfDay, endOfDay)
            var totalDuration = 0L
            daySessions.forEach { s ->
                if (s.disconnectTime != null) {
                    // Closed sessions are clipped to today. A session from 23:30 to 00:20
                    // contributes 20 minutes today.
                    val start = maxOf(s.connectTime, startOfDay)
                    val end = minOf(s.disconnectTime!!, endOfDay)
                    if (end > start) totalDuration += (end - start)
                } else {
                    // A session still open has no disconnect time, so it counts from midnight up to now.
                    totalDuration += now - maxOf(s.connectTime, startOfDay)
                }
            }
            val totalMins = totalDuration / 60000
            val limitMins = prefsManager.dailyLimitMinutes
            
            // Example: with a limit of 120, 96 minutes gives the approaching alert (96 ≥ 96.0) and
            // 120 gives the exceeded alert. Both use the same notification ID, so exceeded
            // replaces approaching. Keys include startOfDay, so each alert can fire once per day.
            if (totalMins >= limitMins) {
                val key = "daily_limit_exceeded_$startOfDay"
                if (!notifiedAlerts.contains(key)) {
                    notifiedAlerts.add(key)
                    triggerCautionNotification(
                        title = "Daily Hearing Exposure Exceeded",
                        body = "$totalMins minutes of audio exposure today — past your ${limitMins} min safety threshold. Noise-induced hearing loss is permanent and cumulative.",
                        notificationId = NOTIFICATION_ID_ALERT_LIMIT
                    )
                }
            } else if (totalMins >= limitMins * 0.80) {
                val key = "daily_limit_approaching_$startOfDay"
                if (!notifiedAlerts.contains(key)) {
                    notifiedAlerts.add(key)
                    triggerCautionNotification(
                        title = "Hearing Fatigue Warning",
                        body = "$totalMins mins of ear exposure today (80% of your limit). Inner ear hair cells fatigue before you feel it. Consider silence.",
                        notificationId = NOTIFICATION_ID_ALERT_LIMIT
                    )
                }
            }
        }
    }

    /**
     * Tapping opens MainActivity in a fresh task and dismisses the alert. Using the notification
     * ID as the request code gives each alert kind its own PendingIntent. FLAG_UPDATE_CURRENT
     * refreshes an existing one.
     */
    private fun triggerCautionNotification(title: String, body: String, notificationId: Int) {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent = PendingIntent.getActivity(
            this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, "lobe_alerts_channel")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        notificationManager?.notify(notificationId, notification)
    }

    /**
     * Ongoing and low priority, so it stays put without alerting. Every tracking update uses
     * request code 0, so they share one PendingIntent. The sub-text tells tracking apart from
     * standby.
     */
    private fun buildTrackingNotification(contentText: String, isActive: Boolean): Notification {
        val intent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, "lobe_tracking_channel")
            .setContentTitle("Lobe Earbud Analytics")
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)

        if (isActive) {
            builder.setColor(0xE0D8C3)
            builder.setSubText("Tracking Listening Time")
        } else {
            builder.setSubText("Standby")
        }

        return builder.build()
    }

    /**
     * Returns the service instance itself, so a client binding from this process can call its
     * methods directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): HearingHealthService = this@HearingHealthService
    }
}
