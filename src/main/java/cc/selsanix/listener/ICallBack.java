/*
 * Receives the Agora signaling SDK's callbacks for the app and writes many of them to logcat and
 * to CallLogUtil. Call-related events become package-scoped broadcasts or a started CallActivity.
 * Login and call state live in static CrashData fields shared with the rest of the app. loggingIn
 * and loggedIn follow login, logout, reconnect and login-failure events, while inCall and callPeer
 * decide which peer's invite events get through. Peer-side invite events from the peer in
 * callPeer, or from any peer when callPeer is empty, become broadcasts. An incoming invite from
 * another peer while callPeer is set is refused.
 */
package cc.selsanix.listener;

import android.content.Intent;
import android.util.Log;

import cc.selsanix.activity.CallActivity;
import cc.selsanix.app.CrashData;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.utils.CallLogUtil;
import cc.selsanix.utils.StringUtil;

import io.agora.IAgoraAPI;

/**
 * Every broadcast sent here is limited to the app's own package through setPackage.
 */
public class ICallBack implements IAgoraAPI.ICallBack  {

    private SelsaNixApp app;

    /**
     * The app object supplies the package name for broadcasts and the context for starting
     * CallActivity. It also supplies the Agora API used to refuse or accept invites.
     */
    public ICallBack(SelsaNixApp app) {
        this.app = app;
    }

    @Override
    public void onMessageAppReceived(String msg) {
        Log.i("ICallBack", "onMessageAppReceived " + msg);

    }

    @Override
    public void onLoginSuccess(int uid, int fd) {
        Log.i("ICallBack", "onLoginSuccess " + uid);
        CallLogUtil.log("onLoginSuccess "+uid+" fd "+fd);
        // Both flags change together, so the rest of the app sees login as finished and
        // successful.
        CrashData.loggingIn = false;
        CrashData.loggedIn = true;
    }

    @Override
    public void onLogout(int ecode) {
        Log.i("ICallBack", "onLogout " + ecode);
        CallLogUtil.log("onLogout "+ecode);
        // Codes 101, 103 and 104 leave loggedIn unchanged and send nothing. Any other code marks
        // the app logged out and broadcasts the logout action.
        if (ecode != 101 && ecode != 104 && ecode!= 103) {
            CrashData.loggedIn = false;
            Intent intent = new Intent();
            intent.setAction("cc.selsanix.call.logout");
            intent.setPackage(app.getPackageName());
            app.sendBroadcast(intent);
        }
    }

    @Override
    public void onLog(String txt) {
        // SDK log lines containing any of these fragments are dropped before they reach
        // CallLogUtil or logcat.
        if(txt.contains("send PPlus") || txt.contains("recv ping") || txt.contains("[ net  ]") || txt.contains("send PUserLogin")
                || txt.contains("user_login:") || txt.contains("tcp")){
            return;
        }
        CallLogUtil.log("onLog "+txt);
        Log.i("ICallBack", " " + txt);
    }

    @Override
    public void onInviteReceivedByPeer(String channelName, String peer, int uid) {
        CallLogUtil.log("onInviteReceivedByPeer "+channelName+" "+peer+" "+uid);
        Log.i("ICallBack", "onInviteReceivedByPeer " + channelName + " " + peer + " " + uid);
        // For example, with callPeer empty any peer's event is forwarded. With callPeer "a", an
        // event from "b" is dropped and one from "a" is broadcast. The same check guards the other
        // peer invite events below.
        if(StringUtil.isEmpty(CrashData.callPeer) || CrashData.callPeer.equals(peer)) {
            Intent intent = new Intent();
            intent.setAction("cc.selsanix.call.received_by_peer");
            intent.setPackage(app.getPackageName());
            app.sendBroadcast(intent);
        }
    }

    @Override
    public void onInviteAcceptedByPeer(String channelName, String peer, int uid) {
        Log.i("ICallBack", "onInviteAcceptedByPeer " + channelName + " " + peer + " " + uid);
        CallLogUtil.log("onInviteAcceptedByPeer "+channelName+" "+peer+" "+uid);

        if(StringUtil.isEmpty(CrashData.callPeer) || CrashData.callPeer.equals(peer)) {
            Intent intent = new Intent();
            intent.setAction("cc.selsanix.call.accepted_by_peer");
            intent.setPackage(app.getPackageName());
            app.sendBroadcast(intent);
        }
    }

    @Override
    public void onInviteRefusedByPeer(String channelName, String peer, int uid) {
        Log.i("ICallBack", "onInviteRefusedByPeer " + channelName + " " + peer + " " + uid);
        CallLogUtil.log("onInviteRefusedByPeer "+channelName+" "+peer+" "+uid);

        if(StringUtil.isEmpty(CrashData.callPeer) || CrashData.callPeer.equals(peer)) {
            Intent intent = new Intent();
            intent.setAction("cc.selsanix.call.refused_by_peer");
            intent.setPackage(app.getPackageName());
            app.sendBroadcast(intent);
        }
    }

    @Override
    public void onInviteFailed(String channelName, String peer, int uid, int ecode) {
        Log.i("ICallBack", "onInviteFailed " + channelName + " " + peer + " " + uid + " code " + ecode);
        CallLogUtil.log("onInviteFailed "+channelName+" "+peer+" "+uid+" code "+ecode);

        if(StringUtil.isEmpty(CrashData.callPeer) || CrashData.callPeer.equals(peer)) {
            Intent intent = new Intent();
            intent.setAction("cc.selsanix.call.invite_failed");
            intent.setPackage(app.getPackageName());
            app.sendBroadcast(intent);
        }
    }

    @Override
    public void onInviteEndByPeer(String channelName, String peer, int uid) {
        Log.i("ICallBack", "onInviteEndByPeer " + channelName + " " + peer + " " + uid);
        CallLogUtil.log("onInviteEndByPeer "+channelName+" "+peer+" "+uid);

        if(StringUtil.isEmpty(CrashData.callPeer) || CrashData.callPeer.equals(peer)) {
            Intent intent = new Intent();
            // This action string is shared with onChannelLeaved, so a receiver cannot tell which
            // of the two sent it.
            intent.setAction("cc.selsanix.call.END_by_peer");
            intent.setPackage(app.getPackageName());
            app.sendBroadcast(intent);
        }
    }

    /**
     * Ending the call locally only logs: no broadcast is sent and CrashData is left unchanged.
     */
    @Override
    public void onInviteEndByMyself(String channelName, String peer, int uid) {
        CallLogUtil.log("onInviteEndByMyself "+peer+" "+uid);
        Log.i("ICallBack", "onInviteEndByMyself " + channelName + " " + peer + " " + uid);
    }

    @Override
    public void onInviteReceived(String channelName, String peer, int uid) {
        CallLogUtil.log("onInviteReceived "+channelName+" "+peer+" "+uid);
        Log.i("ICallBack", "onInviteReceived " + channelName + " " + peer + " " + uid);
        // When idle, the call state is claimed for this peer before CallActivity starts. A second
        // invite arriving meanwhile then falls into one of the branches below.
        if (!CrashData.inCall && StringUtil.isEmpty(CrashData.callPeer)) {
            CrashData.inCall = true;
            CrashData.callPeer = peer;
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            Intent intent = new Intent(app, CallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("channle_id", channelName);
            intent.putExtra("show_type", 1);
            intent.putExtra("call_id", peer);
            // The uid is passed as a String extra, not an int.
            intent.putExtra("uid", "" + uid);
            app.startActivity(intent);
        } else if (!StringUtil.isEmpty(CrashData.callPeer) && !CrashData.callPeer.equals(peer)) {
            // Busy with another peer
            app.getAgoraAPI().channelInviteRefuse(channelName, peer, uid);
        } else if(CrashData.inCall && CrashData.callPeer.equals(peer)){
            // When already in a call with this same peer, the code broadcasts accepted_by_peer and
            // accepts the invite at once instead of starting a new CallActivity.
            Intent intent = new Intent();
            intent.setAction("cc.selsanix.call.accepted_by_peer");
            intent.setPackage(app.getPackageName());
            app.sendBroadcast(intent);

            app.getAgoraAPI().channelInviteAccept(channelName, peer, uid);
        }
    }

    @Override
    public void onMessageSendError(String messageID, int ecode) {
        Log.i("ICallBack", "onMessageSendError " + messageID);

    }

    @Override
    public void onReconnecting(int nretry) {
        CallLogUtil.log("onReconnecting "+nretry);
        Log.i("ICallBack", "onReconnecting " + nretry);
    }

    @Override
    public void onMessageInstantReceive(String account, int uid, String msg) {
        Log.i("ICallBack", "onMessageInstantReceive " + account);

    }

    @Override
    public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        Log.i("ICallBack", "onMessageChannelReceive " + channelID);

    }

    @Override
    public void onMsg(String from, String t, String msg) {

    }

    @Override
    public void onChannelJoined(String channelID) {
        CallLogUtil.log("onChannelJoined "+channelID);
        Log.i("ICallBack", "onChannelJoined " + channelID);
    }

    @Override
    public void onChannelJoinFailed(String channelID, int ecode) {
        CallLogUtil.log("onChannelJoinFailed "+channelID+" "+ecode);
        Log.i("ICallBack", "onChannelJoinFailed  "+channelID+" "+ecode);
    }

    @Override
    public void onChannelLeaved(String channelID, int ecode) {
        CallLogUtil.log("onChannelLeaved "+channelID+" "+ecode);
        Log.i("ICallBack", "onChannelLeaved  "+channelID+" "+ecode);
        // Leaving a channel for any reason sends the same END_by_peer broadcast as a peer hang-up,
        // without checking callPeer.
        Intent intent = new Intent();
        intent.setAction("cc.selsanix.call.END_by_peer");
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
    }

    @Override
    public void onChannelUserList(String[] accounts, int[] uids) {

    }

    @Override
    public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {

    }

    @Override
    public void onChannelUserJoined(String account, int uid) {
        CallLogUtil.log("onChannelUserJoined "+account+" "+uid);
        Log.i("ICallBack", "onChannelUserJoined  "+account+" "+uid);
    }

    @Override
    public void onChannelUserLeaved(String account, int uid) {
        CallLogUtil.log("onChannelUserLeaved "+account+" "+uid);
        Log.i("ICallBack", "onChannelUserLeaved  "+account+" "+uid);
    }

    @Override
    public void onReconnected(int fd) {
        Log.i("ICallBack", "onReconnected " + fd);
        CallLogUtil.log( "onReconnected "+fd);
        // A reconnect sets loggedIn back to true without touching loggingIn.
        CrashData.loggedIn = true;
    }

    @Override
    public void onInvokeRet(String name, int ofu, String reason, String resp) {

    }

    @Override
    public void onMessageSendSuccess(String messageID) {
        Log.i("ICallBack", "onMessageSendSuccess " + messageID);

    }

    @Override
    public void onLoginFailed(int ecode) {
        Log.i("ICallBack", "onLoginFailed " + ecode);
        CallLogUtil.log( "onLoginFailed "+ecode);
        // A failure clears both flags, so the app sees no login in progress and none completed.
        CrashData.loggingIn = false;
        CrashData.loggedIn = false;
    }
}
