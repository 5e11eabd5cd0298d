package cc.selsanix.call;

import android.os.Handler;
import android.os.Looper;

import cc.selsanix.app.AppState;
import cc.selsanix.app.CrashData;
import cc.selsanix.component.CallManage;

/**
 * One voice call with a peer: the invitation goes through the signalling client
 * (AppState.agoraApi); once both sides are in, the audio runs in AppState.engine. Ending or
 * rejecting twice does nothing the second time.
 */
public class CallSession {
    private static final int IDLE = 0;
    private static final int DIALING = 1;
    private static final int RINGING = 2;
    private static final int CONNECTED = 3;

    private final String channelId;
    private final String peerUserId;
    private final int peerUid;
    private int state = IDLE;

    public CallSession(String channelId, String peerUserId, String peerUid) {
        this.channelId = channelId;
        this.peerUserId = peerUserId;
        int uid = 0;
        try {
            uid = Integer.parseInt(peerUid);
        } catch (NumberFormatException ignore) {
        }
        this.peerUid = uid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIdleState() {
        return IDLE;
    }

    public int getDialingState() {
        return DIALING;
    }

    public int getRingingState() {
        return RINGING;
    }

    public int getConnectedState() {
        return CONNECTED;
    }

    public void startOutgoing() {
        state = DIALING;
        AppState.agoraApi.channelInviteUser(channelId, peerUserId, peerUid);
    }

    public void startIncoming() {
        state = RINGING;
    }

    public void acceptCall() {
        AppState.agoraApi.channelInviteAccept(channelId, peerUserId, peerUid);
        markConnected();
    }

    /**
     * Both sides are in: the audio channel is joined.
     */
    public void markConnected() {
        state = CONNECTED;
        AppState.engine.getMedia().joinChannel(AppState.appId, null, channelId, 0);
    }

    /**
     * The call view closes too, as after an end; posted, so that a close already under way (which
     * rejects a ringing call itself) has removed it first.
     */
    public void rejectCall() {
        if (state == RINGING) {
            AppState.agoraApi.channelInviteRefuse(channelId, peerUserId, peerUid);
        }
        finish();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CallManage.close();
            }
        });
    }

    public void endCall() {
        if (state != IDLE) {
            AppState.agoraApi.channelInviteEnd(channelId, peerUserId, peerUid);
        }
        finish();
    }

    /**
     * Leaves the audio channel and clears the call guards so the next call can start.
     */
    private void finish() {
        state = IDLE;
        AppState.engine.getMedia().leaveChannel();
        AppState.callInProgress = false;
        AppState.inCall = false;
        CrashData.inCall = false;
        CrashData.callPeer = null;
    }
}
