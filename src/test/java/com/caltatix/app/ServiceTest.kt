/*
 * Runs the tracking service under Robolectric and checks how Bluetooth, wired-headset, playback
 * and adapter-state broadcasts open and close sessions in the database. It also checks what each
 * session records and which notifications the service posts. Setup grants BLUETOOTH_CONNECT and
 * marks music as playing at volume 6; each test then starts the app, which requests the service.
 * Because the service reacts on coroutines, tests poll the session table or the notification
 * manager with waitUntil, and sleep briefly where they must show that nothing more happens.
 */
package com.caltatix.app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.IBinder
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltatix.app.service.HearingHealthService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class ServiceTest {
    @get:Rule
    val appRule = AppTestRule()

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Robolectric shadow of the notification manager, so tests can read posted notifications by
     * id.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun playMusic() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(audioManager).setIsMusicActive(true)
        // Volume 6 is recorded by the first test's session as a level of 0.4, which gives 60 + 40
        // × 0.4 = 76 dB.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0)
    }

    /** Starts the app and the tracking service that it asks for. */
    private fun startApp(): HearingHealthService {
        launchApp()
        // The service instance comes from the start request made during the app's launch.
        return startRequestedService().get()
    }

    private fun connect(device: BluetoothDevice) = broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, device)

    /**
     * Connects the device and waits for its session. Each connect re-evaluates every connected
     * device on its own coroutine, so connects are spaced as a person's would be.
     */
    private fun connectAndWait(device: BluetoothDevice) {
        connect(device)
        // Polls until a row with this address exists, whether open or closed.
        waitUntil { allSessions().any { it.deviceAddress == device.address } }
    }

    /**
     * single fails if the address has no open session or more than one, so callers also assert
     * that it is unique.
     */
    private fun openSession(address: String) = allSessions().single { it.deviceAddress == address && it.disconnectTime == null }

    /**
     * Returns null when the notification or the key is absent, so assertions can compare against
     * null.
     */
    private fun text(notification: Notification?, key: String) = notification?.extras?.getCharSequence(key)?.toString()

    @Test
    fun connectWhileMusicPlaysOpensOneSessionAndDisconnectClosesIt() {
        val service = startApp()
        // Before any device connects, the foreground notification shows the scanning text.
        assertEquals("Scanning for Bluetooth devices...", text(shadowOf(service).lastForegroundNotification, Notification.EXTRA_TEXT))
        val car = audioDevice("00:00:00:00:CA:00", "Car Kit", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)
        connectAndWait(car)
        val session = openSession("00:00:00:00:CA:00")
        // The car-audio class is recorded as CAR, and without notification access the source app
        // is recorded as Media.
        assertEquals(listOf("Car Kit", "CAR", "Media"), listOf(session.deviceName, session.deviceType, session.sourceAppName))
        assertEquals(0.4f, session.averageVolumeLevel, 0.001f)
        assertEquals(76f, session.estimatedDbSpl, 0.001f)
        rule.waitUntil(5000) { rule.onAllNodesWithText("Tracking").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Car Kit").assertExists()

        // A second connect for the same device must not open another session; the 300 ms sleep
        // gives the service time to act before the count is checked.
        connect(car)
        Thread.sleep(300)
        assertEquals(1, allSessions().size)

        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, car)
        waitUntil { allSessions().single().disconnectTime != null }
        val closed = allSessions().single()
        // On close, the stored duration equals disconnectTime − connectTime exactly.
        assertEquals(closed.disconnectTime!! - closed.connectTime, closed.durationMillis)
        rule.waitUntil(5000) { rule.onAllNodesWithText("Offline").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun devicesConnectingTogetherOpenOneSessionEach() {
        startApp()
        // Both connects are delivered before the main thread next runs.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, audioDevice("00:00:00:00:AA:01", "Buds")))
        connect(audioDevice("00:00:00:00:AA:02", "Speaker", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER))
        // Waits for two rows, then sleeps so that any duplicate insert would have landed before
        // the sorted addresses are compared.
        waitUntil { allSessions().size >= 2 }
        Thread.sleep(300)
        assertEquals(listOf("00:00:00:00:AA:01", "00:00:00:00:AA:02"), allSessions().map { it.deviceAddress }.sorted())
    }

    @Test
    fun playbackStopClosesTheSessionAndStandsBy() {
        startApp()
        connectAndWait(audioDevice("00:00:00:00:AA:01", "Buds"))
        // Stopping playback clears both the music-active flag and the active playback
        // configurations; the true flag notifies listeners, and idling the main looper delivers
        // that callback.
        shadowOf(audioManager).setIsMusicActive(false)
        shadowOf(audioManager).setActivePlaybackConfigurationsFor(emptyList(), true)
        ShadowLooper.idleMainLooper()
        // The session closes even though the device stays connected, and both the notification and
        // the dashboard switch to standby with the device name still shown.
        waitUntil { allSessions().single().disconnectTime != null }
        waitUntil {
            text(notifications.getNotification(HearingHealthService.NOTIFICATION_ID_TRACKING), Notification.EXTRA_TEXT) == "Media paused. Standing by..."
        }
        rule.waitUntil(5000) { rule.onAllNodesWithText("Standby").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Buds").assertExists()
    }

    @Test
    fun deviceTypeFollowsTheBluetoothClassAndNonAudioDevicesOpenNothing() {
        startApp()
        connectAndWait(audioDevice("00:00:00:00:5B:00", "Speaker", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER))
        connectAndWait(audioDevice("00:00:00:00:0C:00", "Buds"))
        connect(audioDevice("00:00:00:00:F0:00", "Phone", BluetoothClass.Device.PHONE_SMART))
        Thread.sleep(300)
        // The loudspeaker class is recorded as SPEAKER and audioDevice's default class as EARBUDS;
        // the smartphone class opens no session, which the sleep above gives time to show.
        assertEquals(
            mapOf("00:00:00:00:5B:00" to "SPEAKER", "00:00:00:00:0C:00" to "EARBUDS"),
            allSessions().associate { it.deviceAddress to it.deviceType }
        )
    }

    @Test
    fun bluetoothTurnedOffClosesEveryOpenSession() {
        startApp()
        connectAndWait(audioDevice("00:00:00:00:AA:01", "Buds"))
        connectAndWait(audioDevice("00:00:00:00:AA:02", "Speaker", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER))
        // STATE_OFF on the adapter-state broadcast must close every open session, not only the
        // most recently connected one.
        broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        waitUntil { allSessions().all { it.disconnectTime != null } }
        waitUntil {
            text(notifications.getNotification(HearingHealthService.NOTIFICATION_ID_TRACKING), Notification.EXTRA_TEXT) == "Bluetooth is turned off."
        }
    }

    @Test
    fun sessionNamesThePlayingAppOnlyWithNotificationAccess() {
        startApp()
        val sessions = app.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
        // Makes packageName the only media controller, reporting STATE_PLAYING, and fires the
        // playback-configuration callback so the service re-reads the playing app.
        fun play(packageName: String) {
            val controller = MediaController(app, MediaSession(app, packageName).sessionToken)
            shadowOf(controller).setPackageName(packageName)
            shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
            shadowOf(sessions).clearControllers()
            shadowOf(sessions).addController(controller)
            shadowOf(audioManager).setActivePlaybackConfigurationsFor(listOf(AudioAttributes.Builder().build()), true)
            ShadowLooper.idleMainLooper()
        }
        // Each call uses a new address, so the lookup finds exactly the session it opened; the
        // session is closed, and the helper waits until none is left open before reading its app
        // name.
        fun appNameOfNextSession(address: String): String? {
            connectAndWait(audioDevice(address, "Buds"))
            broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, audioDevice(address, "Buds"))
            waitUntil { allSessions().none { it.disconnectTime == null } }
            return allSessions().single { it.deviceAddress == address }.sourceAppName
        }

        // Until the app is listed as an enabled notification listener, the playing package is not
        // named and the session falls back to Media.
        play("com.spotify.music")
        assertEquals("Media", appNameOfNextSession("00:00:00:00:AA:01"))

        // Listing the app's MediaNotificationListenerService in the secure setting grants
        // notification access, after which the playing package is named.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "${app.packageName}/.service.MediaNotificationListenerService")
        play("com.spotify.music")
        assertEquals("Spotify", appNameOfNextSession("00:00:00:00:AA:02"))
        // A second package checks that the name follows the current controller: com.example.player
        // is expected to be named Player.
        play("com.example.player")
        assertEquals("Player", appNameOfNextSession("00:00:00:00:AA:03"))
    }

    @Test
    fun wiredHeadsetPlugOpensAndUnplugClosesASession() {
        startApp()
        // state 1 is a plug event carrying the headset's name; the session uses the fixed address
        // WIRED_HEADSET.
        broadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "Headphones"))
        waitUntil { allSessions().isNotEmpty() }
        assertEquals("Headphones", openSession("WIRED_HEADSET").deviceName)
        // state 0 is an unplug and closes that session.
        broadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        waitUntil { allSessions().single().disconnectTime != null }
    }

    @Test
    fun audioDeviceConnectedBeforeTheStartIsPickedUp() {
        val buds = audioDevice("00:00:00:00:AA:01", "Buds")
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The adapter is enabled and its A2DP proxy reports the buds as connected before the
        // service starts, so no connect broadcast is ever sent.
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, object : BluetoothProfile {
            override fun getConnectedDevices() = listOf(buds)
            override fun getDevicesMatchingConnectionStates(states: IntArray?) = listOf(buds)
            override fun getConnectionState(device: BluetoothDevice?) = BluetoothProfile.STATE_CONNECTED
            override fun onServiceConnected(service: IBinder?) {}
            override fun onServiceDisconnected() {}
            override fun getAdapter() = adapter
        })
        startApp()
        waitUntil { allSessions().isNotEmpty() }
        assertEquals("Buds", openSession("00:00:00:00:AA:01").deviceName)
    }

    @Test
    fun tickPostsTheTrackingTextTheBreakReminderAndTheExceededLimit() {
        app.preferencesManager.dailyLimitMinutes = 60
        // An open session begun 70 minutes ago, with a 60-minute limit, should make the tick
        // report 70m and post both the break reminder and the exceeded-limit alert.
        insertSessions(session("Buds", "00:00:00:00:AA:01", System.currentTimeMillis() - 70 * MINUTE, null))
        startApp()
        connect(audioDevice("00:00:00:00:AA:01", "Buds"))
        // Waits up to 25 seconds, because the alerts come from the service's tick rather than from
        // the connect itself.
        waitUntil(25_000) { notifications.getNotification(HearingHealthService.NOTIFICATION_ID_ALERT_LIMIT) != null }

        val tracking = notifications.getNotification(HearingHealthService.NOTIFICATION_ID_TRACKING)
        assertEquals("Connected: Buds • Active: 70m", text(tracking, Notification.EXTRA_TEXT))
        val reminder = notifications.getNotification(HearingHealthService.NOTIFICATION_ID_ALERT_CONTINUOUS)
        assertEquals("Your Cochlea Needs Rest", text(reminder, Notification.EXTRA_TITLE))
        val limit = notifications.getNotification(HearingHealthService.NOTIFICATION_ID_ALERT_LIMIT)
        assertEquals("Daily Hearing Exposure Exceeded", text(limit, Notification.EXTRA_TITLE))
        // Tapping the limit alert opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(limit.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun tickWarnsAtEightyPercentAndSendsNoBreakReminderWhenTheyAreOff() {
        // 85 of 100 minutes is 85%: past the 80% warning but under the limit, so the alert is the
        // fatigue warning. With break reminders off, no continuous alert may be posted.
        app.preferencesManager.dailyLimitMinutes = 100
        app.preferencesManager.enableBreakReminders = false
        insertSessions(session("Buds", "00:00:00:00:AA:01", System.currentTimeMillis() - 85 * MINUTE, null))
        startApp()
        connect(audioDevice("00:00:00:00:AA:01", "Buds"))
        waitUntil(25_000) { notifications.getNotification(HearingHealthService.NOTIFICATION_ID_ALERT_LIMIT) != null }

        val limit = notifications.getNotification(HearingHealthService.NOTIFICATION_ID_ALERT_LIMIT)
        assertEquals("Hearing Fatigue Warning", text(limit, Notification.EXTRA_TITLE))
        assertNull(notifications.getNotification(HearingHealthService.NOTIFICATION_ID_ALERT_CONTINUOUS))
    }

    @Test
    fun breakReminderComesAgainForANewSessionOnTheSameDevice() {
        // With a 30-minute threshold, the first open session is 40 minutes old and the second 35,
        // so both are past it.
        app.preferencesManager.breakThresholdMinutes = 30
        val buds = audioDevice("00:00:00:00:AA:01", "Buds")
        insertSessions(session("Buds", buds.address, System.currentTimeMillis() - 40 * MINUTE, null))
        startApp()
        connect(buds)
        waitUntil(25_000) { notifications.getNotification(HearingHealthService.NOTIFICATION_ID_ALERT_CONTINUOUS) != null }
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(HearingHealthService.NOTIFICATION_ID_ALERT_CONTINUOUS)
        // The first reminder was cancelled, so the final wait can only pass if a new reminder is
        // posted for the second session.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, buds)
        waitUntil { allSessions().single().disconnectTime != null }

        // A new open session on the same address; the reminder already sent for the earlier
        // session must not suppress this one.
        insertSessions(session("Buds", buds.address, System.currentTimeMillis() - 35 * MINUTE, null))
        connect(buds)
        waitUntil(25_000) { notifications.getNotification(HearingHealthService.NOTIFICATION_ID_ALERT_CONTINUOUS) != null }
    }
}
