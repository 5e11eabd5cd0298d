/*
 * Reports wired headset plug and unplug broadcasts to an AgoraAudio engine held through a
 * SoftReference. For ACTION_HEADSET_PLUG intents that carry a "state" extra, it maps plugged with
 * a microphone to notifyHeadsetEvent(0), plugged without one to 2, and unplugged to -1. Other
 * states are only logged, and intents without "state" are ignored.
 */
package io.galtalio.voiceengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import io.agora.AgoraAudio;

import java.lang.ref.SoftReference;

public class HeadsetBroadcastReceiver extends BroadcastReceiver {
    private SoftReference<AgoraAudio> mEngine;

    public HeadsetBroadcastReceiver(AgoraAudio engine) {
        mEngine = new SoftReference<>(engine);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equalsIgnoreCase(AudioManager.ACTION_HEADSET_PLUG)) {
            // Unlike the Bluetooth receiver, the engine is looked up only after the action
            // matches, so unrelated broadcasts never log the not-ready warning.
            AgoraAudio engine = mEngine.get();
            if (engine == null) {
                Log.w("AGORA_SDK", "audio engine is not ready");
                return;
            }

            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", -1);
                if (state == 1) {
                    // A missing "microphone" extra reads as -1 and is reported as a headset
                    // without a mic, code 2.
                    if (intent.getIntExtra("microphone", -1) == 1) {
                        engine.logInfo("Headset w/ mic connected");
                        engine.notifyHeadsetEvent(0);
                    } else {
                        engine.logInfo("Headset w/o mic connected");
                        engine.notifyHeadsetEvent(2);
                    }
                }
                else if (state == 0) {
                    engine.logInfo("Headset disconnected");
                    engine.notifyHeadsetEvent(-1);
                }
                else {
                    engine.logInfo("Headset unknown event detected, state="+state);
                }
            }
        }
    }
}
