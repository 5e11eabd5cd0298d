package io.agora;

import android.content.Context;

import org.json.JSONObject;

import stubs.relay.Relay;

/**
 * Stand-in for the Agora signalling class AgoraAPI, which is not served. Invitations travel
 * through the backend relay (channel "call", payload {"op": invite|received|accept|refuse|end,
 * "channel", "uid"}); a poll thread runs while logged in and hands the peer's answers to the
 * callback on the main thread. The voice itself is not rebuilt (no audio device here): joining
 * and leaving a channel only report back.
 */
public class AgoraAPI implements IAgoraAPI {
    private static AgoraAPI instance;
    private ICallBack callBack;
    private String account;
    private int uid;
    private Relay.Poller poller;

    /**
     * Both arguments are ignored in this stub, unlike Agora's SDK, which uses the vendor key to
     * identify the app to its service.
     */
    public static synchronized AgoraAPI getInstance(Context context, String vendorKey) {
        if (instance == null) {
            instance = new AgoraAPI();
        }
        return instance;
    }

    @Override
    public void callbackSet(ICallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Invitations sent before this login are skipped: the first answered poll only marks the
     * start and reports the login; while the backend does not answer, the login is reported
     * failed once and polling goes on.
     */
    @Override
    public synchronized void login(String appId, final String account, String token, final int uid, String deviceID) {
        // appId, token and deviceID are ignored in this stub, so no token is ever checked, unlike
        // Agora's service, which authenticates the login with the token.
        stop();
        this.account = account;
        this.uid = uid;
        poller = new Relay.Poller("call", account, 0, new Relay.ItemListener() {
            private boolean started;
            private boolean failed;

            @Override
            public void onItem(JSONObject item) {
                if (started) {
                    receive(item);
                }
            }

            @Override
            public void onPolled(final boolean reachable) {
                if (started || (failed && !reachable)) {
                    return;
                }
                started = reachable;
                failed = !reachable;
                event(new Event() {
                    @Override
                    void on(ICallBack cb) {
                        if (reachable) {
                            cb.onLoginSuccess(uid, 0);
                        } else {
                            cb.onLoginFailed(1);
                        }
                    }
                });
            }
        });
        poller.start();
    }

    @Override
    public synchronized void logout() {
        stop();
        account = null;
        event(new Event() {
            @Override
            void on(ICallBack cb) {
                cb.onLogout(0);
            }
        });
    }

    @Override
    public void channelInviteUser(String channelID, String peer, int peerUid) {
        send("invite", channelID, peer, peerUid);
    }

    @Override
    public void channelInviteAccept(String channelID, String peer, int peerUid) {
        send("accept", channelID, peer, peerUid);
    }

    @Override
    public void channelInviteRefuse(String channelID, String peer, int peerUid) {
        send("refuse", channelID, peer, peerUid);
    }

    @Override
    public void channelInviteEnd(final String channelID, final String peer, final int peerUid) {
        send("end", channelID, peer, peerUid);
        event(new Event() {
            @Override
            void on(ICallBack cb) {
                cb.onInviteEndByMyself(channelID, peer, peerUid);
            }
        });
    }

    @Override
    public void channelJoin(final String channelID) {
        event(new Event() {
            @Override
            void on(ICallBack cb) {
                cb.onChannelJoined(channelID);
            }
        });
    }

    @Override
    public void channelLeave(final String channelID) {
        event(new Event() {
            @Override
            void on(ICallBack cb) {
                cb.onChannelLeaved(channelID, 0);
            }
        });
    }

    private synchronized void stop() {
        if (poller != null) {
            poller.halt();
            poller = null;
        }
    }

    private void send(final String op, final String channelID, final String peer, final int peerUid) {
        final String from = account;
        final int myUid = uid;
        Relay.background(new Runnable() {
            @Override
            public void run() {
                try {
                    if (from == null) {
                        throw new IllegalStateException("not logged in");
                    }
                    Relay.send("call", from, peer, new JSONObject().put("op", op).put("channel", channelID)
                            .put("uid", myUid).toString());
                } catch (Exception e) {
                    if ("invite".equals(op)) {
                        event(new Event() {
                            @Override
                            void on(ICallBack cb) {
                                cb.onInviteFailed(channelID, peer, peerUid, 1);
                            }
                        });
                    }
                }
            }
        });
    }

    private void receive(JSONObject item) {
        final String peer = item.optString("from");
        try {
            JSONObject payload = new JSONObject(item.optString("payload"));
            final String op = payload.optString("op");
            final String channel = payload.optString("channel");
            final int peerUid = payload.optInt("uid");
            if ("invite".equals(op)) {
                send("received", channel, peer, peerUid);
            }
            event(new Event() {
                @Override
                void on(ICallBack cb) {
                    if ("invite".equals(op)) {
                        cb.onInviteReceived(channel, peer, peerUid);
                    } else if ("received".equals(op)) {
                        cb.onInviteReceivedByPeer(channel, peer, peerUid);
                    } else if ("accept".equals(op)) {
                        cb.onInviteAcceptedByPeer(channel, peer, peerUid);
                    } else if ("refuse".equals(op)) {
                        cb.onInviteRefusedByPeer(channel, peer, peerUid);
                    } else if ("end".equals(op)) {
                        cb.onInviteEndByPeer(channel, peer, peerUid);
                    }
                }
            });
        } catch (Exception ignored) {
            // an item that is no signal is skipped
        }
    }

    private void event(final Event event) {
        Relay.onMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    event.on(callBack);
                }
            }
        });
    }

    private abstract static class Event {
        abstract void on(ICallBack cb);
    }
}
