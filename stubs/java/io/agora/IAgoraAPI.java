/*
 * Declares method signatures only. Each invitation call, and each invitation event on ICallBack,
 * carries the same channel id, peer account and uid.
 */
package io.agora;

/**
 * Stand-in for the Agora signalling interface IAgoraAPI, which is not served: log in, invite a
 * peer to a call channel and accept, refuse or end an invitation; events come back through
 * ICallBack (see AgoraAPI).
 */
public interface IAgoraAPI {
    void callbackSet(ICallBack callBack);

    void login(String appId, String account, String token, int uid, String deviceID);

    void logout();

    void channelInviteUser(String channelID, String account, int uid);

    void channelInviteAccept(String channelID, String account, int uid);

    void channelInviteRefuse(String channelID, String account, int uid);

    void channelInviteEnd(String channelID, String account, int uid);

    void channelJoin(String channelID);

    void channelLeave(String channelID);

    interface ICallBack {
        void onMessageAppReceived(String msg);

        void onLoginSuccess(int uid, int fd);

        void onLogout(int ecode);

        void onLog(String txt);

        void onInviteReceivedByPeer(String channelID, String account, int uid);

        void onInviteAcceptedByPeer(String channelID, String account, int uid);

        void onInviteRefusedByPeer(String channelID, String account, int uid);

        void onInviteFailed(String channelID, String account, int uid, int ecode);

        void onInviteEndByPeer(String channelID, String account, int uid);

        void onInviteEndByMyself(String channelID, String account, int uid);

        void onInviteReceived(String channelID, String account, int uid);

        void onMessageSendError(String messageID, int ecode);

        void onReconnecting(int nretry);

        void onMessageInstantReceive(String account, int uid, String msg);

        void onMessageChannelReceive(String channelID, String account, int uid, String msg);

        void onMsg(String from, String t, String msg);

        void onChannelJoined(String channelID);

        void onChannelJoinFailed(String channelID, int ecode);

        void onChannelLeaved(String channelID, int ecode);

        void onChannelUserList(String[] accounts, int[] uids);

        void onChannelQueryUserNumResult(String channelID, int ecode, int num);

        void onChannelUserJoined(String account, int uid);

        void onChannelUserLeaved(String account, int uid);

        void onReconnected(int fd);

        void onInvokeRet(String name, int ofu, String reason, String resp);

        void onMessageSendSuccess(String messageID);

        void onLoginFailed(int ecode);
    }
}
