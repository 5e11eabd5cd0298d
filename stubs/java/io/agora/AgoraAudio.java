package io.agora;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the voice engine of a call (the tree's io.galtalio.voiceengine.AgoraAudio, a
 * vendor media engine that needs its native libraries and stays out of the build). No audio
 * device is driven here: joining and leaving a channel, the speaker, the mute switch and headset
 * events are taken and logged.
 */
public class AgoraAudio {
    private static final String TAG = "AgoraAudio";

    public AgoraAudio(Context context, Object eventHandler, boolean enabledVideo) {
    }

    public int joinChannel(String vendor, String channelKey, String channelId, int channelGroupId) {
        Log.i(TAG, "join " + channelId);
        return 0;
    }

    public int leaveChannel() {
        Log.i(TAG, "leave");
        return 0;
    }

    public int setSpeaker(boolean enabled) {
        Log.i(TAG, "speaker " + enabled);
        return 0;
    }

    public int muteAudio(boolean mute) {
        Log.i(TAG, "mute " + mute);
        return 0;
    }

    public void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public void notifyHeadsetEvent(int state) {
        Log.i(TAG, "headset " + state);
    }

    public void notifyBluetoothDeviceEvent(boolean connected, BluetoothDevice device) {
        Log.i(TAG, "bluetooth " + connected + " " + device);
    }
}
