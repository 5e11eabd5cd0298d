/*
 * Turns Android Bluetooth broadcasts into calls on an AgoraAudio engine. onReceive handles three
 * actions: headset connection-state changes, headset audio-state changes and SCO audio-state
 * updates, reading the state from each intent's extra. Only the connected and disconnected states
 * of each action reach notifyBluetoothDeviceEvent, as true or false. Every other state is only
 * logged through the engine's logInfo. The engine is held through a SoftReference, so once it has
 * been cleared each broadcast is logged as a warning and dropped.
 */
package io.galtalio.voiceengine;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import io.agora.AgoraAudio;

import java.lang.ref.SoftReference;

public class BluetoothHeadsetBroadcastReceiver extends BroadcastReceiver {
    /**
     * A soft reference lets the garbage collector reclaim the engine under memory pressure even
     * while this receiver stays registered; get() then returns null.
     */
    private SoftReference<AgoraAudio> mEngine;

    public BluetoothHeadsetBroadcastReceiver(AgoraAudio engine) {
        mEngine = new SoftReference<>(engine);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The engine is looked up before the action is checked, so a cleared engine drops every
        // broadcast, including ones no branch below would handle.
        AgoraAudio engine = mEngine.get();
        if (engine == null) {
            Log.w("AGORA_SDK", "audio engine is not ready");
            return;
        }

        if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            // A missing state extra falls back to 0, the value of
            // BluetoothHeadset.STATE_DISCONNECTED, so such an intent is reported as a disconnect.
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
            // If the device extra is absent this is null; it then appears as "null" in the log
            // text and is passed on unchanged.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (state) {
                case BluetoothHeadset.STATE_DISCONNECTED: {
                    engine.logInfo("Bluetooth device " + device + " disconnected");
                    engine.notifyBluetoothDeviceEvent(false, device);
                    break;
                }

                case BluetoothHeadset.STATE_CONNECTED: {
                    engine.logInfo("Bluetooth device " + device + " connected");
                    // A device that connects and then opens audio reaches
                    // notifyBluetoothDeviceEvent(true, ...) twice: once here and once from the
                    // audio-state branch below.
                    engine.notifyBluetoothDeviceEvent(true, device);
                    break;
                }

                case BluetoothHeadset.STATE_CONNECTING: {
                    engine.logInfo("Bluetooth device " + device + " connecting");
                    break;
                }

                case BluetoothHeadset.STATE_DISCONNECTING: {
                    engine.logInfo("Bluetooth device " + device + " disconnecting");
                    break;
                }

                default: {
                    engine.logInfo("Bluetooth device " + device + " unknown event, state="+state);
                }
            }
        }
        else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            switch (state) {
                case BluetoothHeadset.STATE_AUDIO_DISCONNECTED: {
                    engine.logInfo("Bluetooth audio device " + device + " disconnected");
                    engine.notifyBluetoothDeviceEvent(false, device);
                    break;
                }

                case BluetoothHeadset.STATE_AUDIO_CONNECTED: {
                    engine.logInfo("Bluetooth audio device " + device + " connected");
                    engine.notifyBluetoothDeviceEvent(true, device);
                    break;
                }

                case BluetoothHeadset.STATE_AUDIO_CONNECTING: {
                    engine.logInfo("Bluetooth audio device " + device + " connecting");
                    break;
                }

                // This branch has no disconnecting case, so any state other than the three above
                // lands here and is logged as unknown.
                default: {
                    engine.logInfo("Bluetooth audio device " + device + " unknown event, state="+state);
                }
            }
        }
        else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED);

            switch (state) {
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED: {
                    engine.logInfo("Bluetooth SCO device disconnected");
                    // SCO updates are not read for a device, so null is passed as the device for
                    // both connected and disconnected.
                    engine.notifyBluetoothDeviceEvent(false, null);
                    break;
                }

                case AudioManager.SCO_AUDIO_STATE_CONNECTED: {
                    engine.logInfo("Bluetooth SCO device connected");
                    engine.notifyBluetoothDeviceEvent(true, null);
                    break;
                }

                case AudioManager.SCO_AUDIO_STATE_CONNECTING: {
                    engine.logInfo("Bluetooth SCO device connecting");
                    break;
                }

                // An error is only logged and does not call notifyBluetoothDeviceEvent, so the
                // engine gets no disconnect for it.
                case AudioManager.SCO_AUDIO_STATE_ERROR: {
                    engine.logInfo("Bluetooth SCO device error");
                    break;
                }

                default: {
                    engine.logInfo("Bluetooth SCO device unknown event, state="+state);
                }
            }
        }
    }
}
