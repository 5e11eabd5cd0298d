/*
 * Messages go out tagged by their MessageTag value. toRong reads that tag back to find the
 * registered class, so only types passed to register survive the round trip.
 */
package io.rong.imkit;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMConnListener;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfileList;
import stubs.relay.Relay;

/**
 * Stand-in for the RongCloud IMKit class RongIMClientWrapper, which is not served: sends a
 * registered MessageContent as a custom element of the TIM stand-in's conversation with the
 * target (see RongIM), reads back the latest ones, deletes messages and logs out of it.
 */
public class RongIMClientWrapper {
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<String, Class<? extends MessageContent>>();

    static void register(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setConnectionStatusListener(final RongIMClient.ConnectionStatusListener listener) {
        TIMManager.getInstance().addConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                listener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
            }

            @Override
            public void onDisconnected(int code, String desc) {
                listener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
    }

    public void logout() {
        TIMManager.getInstance().logout(null);
    }

    /**
     * pushContent and pushData are ignored here. RongCloud uses them as the push notification text
     * and data for an offline receiver.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, final RongIMClient.SendMessageCallback callback) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.encode());
        elem.setDesc(content.getClass().getAnnotation(MessageTag.class).value());
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMManager.getInstance().getConversation(timType(type), targetId).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    // The message id passed to onError is always 0 in this stub, not the id of the
                    // failed message as in RongCloud.
                    callback.onError(0, code == -1 ? RongIMClient.ErrorCode.NOT_CONNECTED : RongIMClient.ErrorCode.SEND_FAILED);
                }
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                if (callback != null) {
                    callback.onSuccess(Integer.valueOf(sent.getMsgId()));
                }
            }
        });
    }

    /** Deletes the messages with these ids from the logged-in user's conversations. */
    public void deleteMessages(int[] messageIds, final RongIMClient.ResultCallback<Boolean> callback) {
        TIMManager manager = TIMManager.getInstance();
        boolean all = true;
        for (int id : messageIds) {
            all &= remove(manager, String.valueOf(id));
        }
        final boolean result = all;
        if (callback != null) {
            Relay.onMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private static boolean remove(TIMManager manager, String msgId) {
        synchronized (manager) {
            for (int i = 0; i < manager.getConversationCount(); i++) {
                for (TIMMessage m : manager.getConversationByIndex(i).getLastMsgs(Integer.MAX_VALUE)) {
                    if (msgId.equals(m.getMsgId())) {
                        return m.remove();
                    }
                }
            }
            return false;
        }
    }

    /** The latest count messages of a registered type in the conversation, newest first. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> latest = new ArrayList<Message>();
        for (TIMMessage m : TIMManager.getInstance().getConversation(timType(type), targetId).getLastMsgs(Integer.MAX_VALUE)) {
            Message message = toRong(m);
            if (message != null && latest.size() < count) {
                latest.add(message);
            }
        }
        return latest;
    }

    /** No public service accounts are rebuilt: the list is empty. */
    public void getPublicServiceList(final RongIMClient.ResultCallback<PublicServiceProfileList> callback) {
        Relay.onMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new PublicServiceProfileList());
            }
        });
    }

    static TIMConversationType timType(Conversation.ConversationType type) {
        switch (type) {
            case GROUP:
            case DISCUSSION:
            case CHATROOM:
                return TIMConversationType.Group;
            case SYSTEM:
                return TIMConversationType.System;
            default:
                return TIMConversationType.C2C;
        }
    }

    /** The Rong message in a TIM message, or null when it holds no registered type. */
    static Message toRong(TIMMessage m) {
        for (int i = 0; i < m.getElementCount(); i++) {
            if (!(m.getElement(i) instanceof TIMCustomElem)) {
                continue;
            }
            TIMCustomElem elem = (TIMCustomElem) m.getElement(i);
            Class<? extends MessageContent> type = elem.getDesc() == null ? null : TYPES.get(elem.getDesc());
            if (type == null) {
                continue;
            }
            try {
                MessageContent content = type.getConstructor(byte[].class).newInstance((Object) elem.getData());
                TIMConversation c = m.getConversation();
                Conversation.ConversationType rongType = c.getType() == TIMConversationType.Group ? Conversation.ConversationType.GROUP
                        : c.getType() == TIMConversationType.System ? Conversation.ConversationType.SYSTEM
                        : Conversation.ConversationType.PRIVATE;
                return new Message(rongType, c.getPeer(), m.getSender(), Integer.parseInt(m.getMsgId()),
                        m.isSelf() ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE, content);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
