/*
 * Mutable snapshot of call state with public fields. copy makes a field-by-field duplicate through
 * Object.clone. Every field is a primitive or an immutable String, so changes to the copy never
 * affect the original.
 */
package cc.selsanix.flux.voip;

import cc.selsanix.flux.core.State;

public class VOIPState implements State {
    public boolean login;
    public int callState;
    public String channel;
    public String account;
    public int uid;
    public String inviter;
    public int networkQuality;
    /**
     * Starts true. Every other field starts at zero, false or null, except login, which the
     * constructor sets.
     */
    public boolean remoteVideoMuted = true;
    public long callTimeBegin;
    public int cameraNumber;
    public boolean cameraReady;
    public boolean cameraEnabled;
    public boolean speakerphoneEnabled;
    public boolean localAudioMuted;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public VOIPState(boolean login) {
        this.login = login;
    }

    public VOIPState copy() {
        VOIPState o;
        try {
            o = (VOIPState) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            o = new VOIPState(false);
        }

        return o;
    }

    @Override
    public String toString() {
        // The labels use snake_case names that differ from the field names.
        return  "login = " + login
                + "; call_state = " + callState
                + "; channel = " + channel
                + "; account = " + account
                + "; uid = " + uid
                + "; inviter = " + inviter
                + "; network_quality = " + networkQuality
                + "; call_time_begin = " + callTimeBegin
                + "; camera_number = " + cameraNumber
                + "; isCameraReady = " + cameraReady
                + "; isCameraEnable = " + cameraEnabled
                + "; isSpeakerphoneEnabled = " + speakerphoneEnabled
                + "; isLocalAudioMuted = " + localAudioMuted
                + "; isRemoteVideoMuted = " + remoteVideoMuted;
    }
}
