/*
 * Turns calls into VOIPAction objects and posts them through the shared Dispatcher. Each method
 * fills a fresh Bundle with fixed keys, picks a fixed type string and dispatches at once; nothing
 * is stored between calls. The constructor registers VOIPStore with the Dispatcher, so the store
 * is subscribed before any action from here is posted. Subscribers tell actions apart only by
 * type, and several types carry null data.
 */
package cc.selsanix.flux.voip;

import android.os.Bundle;

import cc.selsanix.flux.core.Dispatcher;

public class VOIPActionCreator {
    private final Dispatcher dispatcher;

    /**
     * Created in the static initializer, so the constructor and its registration run once, when
     * the class is first used.
     */
    private static VOIPActionCreator instance = new VOIPActionCreator();

    public static VOIPActionCreator getInstance() {
        return instance;
    }

    private VOIPActionCreator() {
        dispatcher = Dispatcher.getInstance();
        dispatcher.register(VOIPStore.getInstance());
    }

    /**
     * Dispatches "voip_init"; only the app id is carried.
     */
    public void init(String appId) {
        Bundle data = new Bundle();
        data.putString("vendor_id", appId);

        VOIPAction action = new VOIPAction("voip_init", data);
        // dispatch posts on the default EventBus, so the action goes to every subscriber
        // registered for VOIPAction, not only to VOIPStore.
        dispatcher.dispatch(action);
    }

    /**
     * Packs account, uid and token into one "voip_login" action. The account shares the
     * "vendor_id" key with init's app id, so a subscriber reading that key gets whichever value
     * belongs to the action it is handling.
     */
    public void login(String account, String uid, String token) {
        Bundle data = new Bundle();
        data.putString("vendor_id", account);
        data.putString("login_user_id", uid);
        data.putString("login_sw_token", token);

        VOIPAction action = new VOIPAction("voip_login", data);
        dispatcher.dispatch(action);
    }

    /**
     * Carries null data, so subscribers must not read data on "voip_logout" without a null check.
     */
    public void logout() {
        VOIPAction action = new VOIPAction("voip_logout", null);
        dispatcher.dispatch(action);
    }

    /**
     * The int argument is stored under "network_quality", not under "uid" as in the other methods.
     */
    public void onNetworkQuality(int peerUid) {
        Bundle data = new Bundle();
        data.putInt("network_quality", peerUid);

        VOIPAction action = new VOIPAction("voip_network_quality", data);
        dispatcher.dispatch(action);
    }

    /**
     * Example: uid 7 with true gives a Bundle of uid=7 and remote_user_mute_video=true.
     */
    public void onUserMuteVideo(int uid, boolean muted) {
        Bundle data = new Bundle();
        data.putInt("uid", uid);
        data.putBoolean("remote_user_mute_video", muted);

        VOIPAction action = new VOIPAction("voip_remote_user_mute_video", data);
        dispatcher.dispatch(action);
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Bundle data = new Bundle();
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_first_remote_video_decoded", data);
        dispatcher.dispatch(action);
    }

    /**
     * Dispatches "voip_login_success" with null data, so the type alone tells subscribers what
     * happened.
     */
    public void onLoginSuccess(int uid, int fd) {
        VOIPAction action = new VOIPAction("voip_login_success", null);
        dispatcher.dispatch(action);
    }

    public void onLoginFailed(int errCode) {
        VOIPAction action = new VOIPAction("voip_login_failed", null);
        dispatcher.dispatch(action);
    }

    /**
     * Posts the same type and null data as logout(), so subscribers cannot tell the two apart.
     */
    public void onLogout(int ecode) {
        VOIPAction action = new VOIPAction("voip_logout", null);
        dispatcher.dispatch(action);
    }

    /**
     * This method and the invite methods below share the "channel", "account" and "uid" keys. A
     * subscriber can read them the same way for every invite type; only the type string differs.
     */
    public void channelInviteUser(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_channel_invite_user", data);
        dispatcher.dispatch(action);
    }

    public void onInviteReceived(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_invite_received", data);
        dispatcher.dispatch(action);
    }

    public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_invite_received_by_peer", data);
        dispatcher.dispatch(action);
    }

    public void onInviteAcceptedByPeer(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_invite_accepted_by_peer", data);
        dispatcher.dispatch(action);
    }

    public void onInviteRefusedByPeer(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_invite_refused_by_peer", data);
        dispatcher.dispatch(action);
    }

    /**
     * Adds "error_code" to the shared invite keys. It is the only invite action that carries one.
     */
    public void onInviteFailed(String channelID, String account, int uid, int errCode) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        data.putInt("error_code", errCode);

        VOIPAction action = new VOIPAction("voip_invite_failed", data);
        dispatcher.dispatch(action);
    }

    public void onInviteEndByPeer(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_invite_end_by_peer", data);
        dispatcher.dispatch(action);
    }

    public void onInviteEndByMyself(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_invite_end_by_myself", data);
        dispatcher.dispatch(action);
    }

    /**
     * The three local invitation requests below reuse the invite Bundle keys, so a subscriber
     * parses them like the callbacks.
     */
    public void acceptInvitation(String channelId, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelId);
        data.putString("account", account);
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_accept_invitation", data);
        dispatcher.dispatch(action);
    }

    public void channelInviteEnd(String channelId, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelId);
        data.putString("account", account);
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_channel_invite_end", data);
        dispatcher.dispatch(action);
    }

    public void channelInviteRefuse(String channelId, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelId);
        data.putString("account", account);
        data.putInt("uid", uid);

        VOIPAction action = new VOIPAction("voip_channel_invite_refuse", data);
        dispatcher.dispatch(action);
    }

    /**
     * This method and the next two dispatch null data. The action type is the whole request, so
     * any on or off decision is left to the subscriber.
     */
    public void enableCamera() {
        VOIPAction action = new VOIPAction("voip_enable_camera", null);
        dispatcher.dispatch(action);
    }

    public void enableSpeakerphone() {
        VOIPAction action = new VOIPAction("voip_enable_speakerphone", null);
        dispatcher.dispatch(action);
    }

    public void muteLocalAudio() {
        VOIPAction action = new VOIPAction("voip_mute_local_audio", null);
        dispatcher.dispatch(action);
    }
}
