package io.rong.imlib;

import io.rong.imlib.model.Message;

/** Stand-in for the RongCloud IMLib class RongIMClient, which is not served: its callback and listener types. */
public class RongIMClient {
    public enum ErrorCode {
        NOT_CONNECTED, SEND_FAILED
    }

    public abstract static class SendMessageCallback {
        public abstract void onError(Integer messageId, ErrorCode e);

        public abstract void onSuccess(Integer messageId);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        /** The stand-in reports CONNECTED and DISCONNECTED (backend relay reachable or not). */
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }

    /** Called on the main thread for each message received; left is the number still queued. */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** No push service is rebuilt, so nothing is delivered to it. */
    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(Message message);
    }
}
