/*
 * init must run before getInstance, registerMessageTemplate or any chat start, because it creates
 * the RongContext and the instance those calls read. It also registers the two built-in message
 * types and hooks the TIM listener that feeds receiveListener.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;

/**
 * Stand-in for the RongCloud IMKit class RongIM, which is not served. It runs on the same store
 * and relay as the Tencent IM stand-in (com.tencent.TIMManager, whose login is the connection):
 * a Rong conversation with a target is the TIM conversation with that peer, a registered message
 * type travels as a custom element (its tag as description), and received ones reach the
 * receive listener. Opening a chat starts the activity that handles
 * rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..&amp;title=.. (extras peer and
 * conversation_type carry the same).
 */
public class RongIM {
    private static RongIM instance;
    static UserInfoProvider userInfoProvider;
    static RongIMClient.OnReceiveMessageListener receiveListener;
    static RongIMClient.OnReceivePushMessageListener pushListener;
    static ConversationBehaviorListener behaviorListener;
    static InputProvider.MainInputProvider primaryInputProvider;
    static InputProvider.MainInputProvider secondaryInputProvider;
    static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
            new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();
    private final RongIMClientWrapper client = new RongIMClientWrapper();

    public static void init(Context context) {
        RongContext.init(context);
        TIMManager.getInstance().init(context);
        registerMessageType(ContactNotificationMessage.class);
        registerMessageType(ImageMessage.class);
        instance = new RongIM();
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                for (TIMMessage m : msgs) {
                    Message message = RongIMClientWrapper.toRong(m);
                    if (message != null && receiveListener != null) {
                        // The left count is always 0 in this stub. In RongCloud it gives how many
                        // messages are still to be delivered in the same batch.
                        receiveListener.onReceived(message, 0);
                    }
                }
                return false;
            }
        });
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        extendProviders.put(type, providers);
    }

    /**
     * The cache flag is ignored. RongContext's user info cache always stores what the provider
     * returns, whereas RongCloud caches only when the flag is true.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        pushListener = listener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClientWrapper.register(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        primaryInputProvider = provider;
    }

    public static void setSecondaryInputProvider(InputProvider.MainInputProvider provider) {
        secondaryInputProvider = provider;
    }

    public RongIMClientWrapper getRongIMClient() {
        return client;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
        startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(type.getName()).appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        intent.putExtra("peer", targetId);
        intent.putExtra("conversation_type", RongIMClientWrapper.timType(type).name());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Taps in a chat screen; no IMKit chat screen is rebuilt, so the stand-in calls none. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);
    }
}
