/*
 * Turns VOIP actions into calls on the signalling client and on the voice engine of the running
 * call, keeping login, speaker and mute flags in one shared VOIPState. onEvent reads channel,
 * account and uid from the action's data once, then picks the step by the action type string;
 * unknown types do nothing. Login success and failure only update the flag, and logout uses it so
 * the client is logged out only while marked as logged in. The speaker and mute actions flip their
 * flag each time and pass it on only when an engine exists.
 */
package cc.selsanix.flux.voip;

import android.os.Bundle;

import cc.selsanix.app.AppState;

/**
 * Carries out the VOIP actions on the signalling client (AppState.agoraApi) and on the voice
 * engine of the running call. Registered on the Dispatcher by VOIPActionCreator.
 */
public class VOIPStore {
    /**
     * A single instance created eagerly, so every caller shares the same VOIPState.
     */
    private static final VOIPStore instance = new VOIPStore();

    private final VOIPState state = new VOIPState(false);

    public static VOIPStore getInstance() {
        return instance;
    }

    public void onEvent(VOIPAction action) {
        // Missing data becomes an empty Bundle, so the string lookups return null and uid becomes
        // 0 instead of throwing.
        Bundle data = action.data == null ? new Bundle() : action.data;
        String channel = data.getString("channel");
        String account = data.getString("account");
        int uid = data.getInt("uid");
        switch (action.type) {
            case "voip_login":
                // The remaining arguments are passed as literal values.
                AppState.agoraApi.login(data.getString("vendor_id"), data.getString("login_user_id"), data.getString("login_sw_token"), 0, "0");
                break;
            case "voip_login_success":
                state.login = true;
                break;
            case "voip_login_failed":
                state.login = false;
                break;
            case "voip_logout":
                // Also sent when the client reports its logout, which needs no second one.
                if (state.login) {
                    state.login = false;
                    AppState.agoraApi.logout();
                }
                break;
            case "voip_channel_invite_user":
                // All four invite actions use the channel, account and uid read above, so a
                // missing key reaches the client as null or 0.
                AppState.agoraApi.channelInviteUser(channel, account, uid);
                break;
            case "voip_accept_invitation":
                AppState.agoraApi.channelInviteAccept(channel, account, uid);
                break;
            case "voip_channel_invite_refuse":
                AppState.agoraApi.channelInviteRefuse(channel, account, uid);
                break;
            case "voip_channel_invite_end":
                AppState.agoraApi.channelInviteEnd(channel, account, uid);
                break;
            case "voip_enable_speakerphone":
                // Toggles rather than sets: sending the action twice returns to the first setting.
                // The flag flips even while no engine exists.
                state.speakerphoneEnabled = !state.speakerphoneEnabled;
                if (AppState.engine != null) {
                    AppState.engine.getMedia().setSpeaker(state.speakerphoneEnabled);
                }
                break;
            case "voip_mute_local_audio":
                state.localAudioMuted = !state.localAudioMuted;
                if (AppState.engine != null) {
                    AppState.engine.getMedia().muteAudio(state.localAudioMuted);
                }
                break;
            default:
                break;
        }
    }
}
