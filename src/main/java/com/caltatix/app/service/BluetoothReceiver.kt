/*
 * Turns Android Bluetooth broadcasts into calls on the BluetoothStateListener passed in at
 * construction. onReceive branches on the intent action. Connect events are reported only for
 * audio-class or unclassified devices, with a coarse type label. Disconnect events pass on the
 * device address, and adapter changes report only fully on or off. The receiver keeps no state and
 * handles only the actions it is registered for.
 */
package com.caltatix.app.service

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BluetoothReceiver(private val listener: BluetoothStateListener) : BroadcastReceiver() {

    interface BluetoothStateListener {
        fun onDeviceConnected(name: String, address: String, deviceType: String)
        fun onDeviceDisconnected(address: String)
        fun onBluetoothAdapterStateChanged(enabled: Boolean)
    }

    companion object {
        private const val TAG = "BluetoothReceiver"
    }

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent, or one without an action, is ignored before anything is logged.
        val action = intent?.action ?: return
        Log.d(TAG, "Bluetooth event received: $action")

        when (action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                device?.let {
                    // The device name can be null, so a fixed label stands in and the listener
                    // never receives null.
                    val name = it.name ?: "Unknown Audio Device"
                    val address = it.address
                    
                    // Audio devices are Major Device Class 0x400; an unknown class also counts as audio
                    val bluetoothClass = it.bluetoothClass
                    val isAudioDevice = bluetoothClass == null ||
                        bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO
                    
                    // Determine approximate device type based on Bluetooth Class
                    val deviceType = when (bluetoothClass?.deviceClass) {
                        // Only car audio and loudspeaker classes get their own label; headphones,
                        // headsets, other classes and a missing class all end up as EARBUDS.
                        BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO -> "CAR"
                        BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER -> "SPEAKER"
                        else -> "EARBUDS" // Fallback
                    }

                    Log.d(TAG, "Device connected: $name ($address), Is audio device: $isAudioDevice, Type: $deviceType")
                    
                    // Only audio devices (or devices of unknown class) are reported
                    if (isAudioDevice) {
                        listener.onDeviceConnected(name, address, deviceType)
                    }
                }
            }

            // Unlike connect, disconnect is not filtered by device class, so the listener may get
            // addresses it never saw connect.
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                device?.let {
                    val address = it.address
                    Log.d(TAG, "Device disconnected: ${it.name} ($address)")
                    listener.onDeviceDisconnected(address)
                }
            }

            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                // A missing extra yields ERROR, and the TURNING_ON and TURNING_OFF states also
                // match no branch, so the listener hears nothing for them.
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        Log.d(TAG, "Bluetooth Adapter turned ON")
                        listener.onBluetoothAdapterStateChanged(true)
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        Log.d(TAG, "Bluetooth Adapter turned OFF")
                        listener.onBluetoothAdapterStateChanged(false)
                    }
                }
            }
        }
    }
}
