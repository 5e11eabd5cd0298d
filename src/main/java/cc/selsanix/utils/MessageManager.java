package cc.selsanix.utils;

import android.content.Intent;

import com.tencent.TIMConnListener;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMNetworkStatus;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.broadcast.LoginStatusBroadcast;
import cc.selsanix.database.DataHelper;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.im.model.MessageElement;
import cc.selsanix.im.model.NewAuthMessageElement;
import cc.selsanix.im.model.SoundMessageElement;
import de.greenrobot.event.EventBus;

/**
 * The app's side of the IM client: sends messages, lists conversations, and turns the client's
 * new messages, connection changes and a login elsewhere (force offline) into the events below
 * (posted on the EventBus); received voices are recorded as unheard, and while the app is in the
 * background a notice is shown.
 */
public class MessageManager implements TIMMessageListener, TIMConnListener, TIMUserStatusListener {
    /** The C2C peer whose messages announce new fans. */
    private static final String FANS_PEER = "9997";
    private static MessageManager instance;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
            TIMManager.getInstance().addMessageListener(instance);
            TIMManager.getInstance().addConnectionListener(instance);
            TIMManager.getInstance().addUserStatusListener(instance);
        }
        return instance;
    }

    /**
     * Sends the element to the conversation; callBack (may be null) gets the sent message.
     */
    public void sendMessage(TIMConversation conversation, TIMElem elem, TIMValueCallBack<TIMMessage> callBack) {
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        conversation.sendMessage(message, callBack);
    }

    /**
     * The conversations, newest first.
     */
    public List<TIMConversation> getConversationList() {
        TIMManager manager = TIMManager.getInstance();
        List<TIMConversation> list = new ArrayList<>();
        long count = manager.getConversationCount();
        for (long i = 0; i < count; i++) list.add(manager.getConversationByIndex(i));
        return list;
    }

    public void deleteConversation(TIMConversationType type, String peer) {
        TIMManager.getInstance().deleteConversation(type, peer);
        updateTotalUnreadMessageCount();
    }

    public TIMNetworkStatus getNetworkStatus() {
        return TIMManager.getInstance().getNetworkStatus();
    }

    /**
     * Counts the unread messages of all conversations and posts SetTotalUnreadMessageCountEvent.
     */
    public void updateTotalUnreadMessageCount() {
        long count = 0;
        for (TIMConversation conversation : getConversationList()) count += conversation.getUnreadMessageNum();
        EventBus.getDefault().post(new SetTotalUnreadMessageCountEvent(count));
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        List<MessageElement> elements = new ArrayList<>();
        for (TIMMessage message : messages) {
            MessageElement element = MessageElement.fromMessage(message);
            elements.add(element);
            if (element instanceof NewAuthMessageElement) {
                EventBus.getDefault().post(new NewAuthEvent());
            }
            if (FANS_PEER.equals(element.getPeer()) && element.getConversationType() == TIMConversationType.C2C) {
                EventBus.getDefault().post(new NewFansEvent(true));
            }
            ForegroundDetector detector = ForegroundDetector.getInstance();
            if (detector != null && detector.isBackground() && !element.isSelf()) {
                notifyNewMessage(element.getSender(), element.getDescription());
            }
            // A received voice counts as unheard until it is played.
            if (element instanceof SoundMessageElement && !element.isSelf()) {
                DataHelper.getInstance().insertUnlistenedSounds(element.getConversationType().name(), element.getPeer(),
                        TIMManager.getInstance().getLoginUser(),
                        Collections.singletonList(((SoundMessageElement) element).getUuid()), null);
            }
        }
        EventBus.getDefault().post(new NewMessagesEvent(elements));
        updateTotalUnreadMessageCount();
        return false;
    }

    /** The notice of a new message, titled with the sender's name (his id while it can't be loaded). */
    private void notifyNewMessage(final String senderId, final String text) {
        User sender = ProfileManager.getInstance().getCachedUser(senderId);
        if (sender != null) {
            PushUtil.notifyNewMessage(sender.getFull_name(), text);
            return;
        }
        ProfileManager.getInstance().loadUser(senderId, new DataCallBack<User>() {
            @Override
            public void onSuccess(User user) {
                PushUtil.notifyNewMessage(user.getFull_name(), text);
            }

            @Override
            public void onError(String message) {
                PushUtil.notifyNewMessage(senderId, text);
            }
        });
    }

    @Override
    public void onConnected() {
        EventBus.getDefault().post(new TIMOnConnectedEvent());
    }

    @Override
    public void onDisconnected(int code, String desc) {
        EventBus.getDefault().post(new TIMOnDisconnectedEvent());
    }

    /**
     * The user logged in on another device: the main screen shows the login with its notice, and
     * the forced-logout prompt (LoginStatusBroadcast) comes over it.
     */
    @Override
    public void onForceOffline() {
        EventBus.getDefault().post(new TIMOnForceOfflineEvent());
        SelsaNixApp.instance.sendBroadcast(new Intent(SelsaNixApp.instance, LoginStatusBroadcast.class));
    }

    public static class NewMessagesEvent {
        public final List<MessageElement> list;

        public NewMessagesEvent(List<MessageElement> list) {
            this.list = list;
        }
    }

    /** visible: recount the unread messages (true) or hide the unread mark (false). */
    public static class UpdateTotalUnreadMessageCountEvent {
        public final boolean visible;

        public UpdateTotalUnreadMessageCountEvent(boolean visible) {
            this.visible = visible;
        }
    }

    public static class SetTotalUnreadMessageCountEvent {
        public final long unreadCount;

        public SetTotalUnreadMessageCountEvent(long unreadCount) {
            this.unreadCount = unreadCount;
        }
    }

    /** visible: new fans arrived (true) or were seen (false). */
    public static class NewFansEvent {
        public final boolean visible;

        public NewFansEvent(boolean visible) {
            this.visible = visible;
        }
    }

    /** The user's authentication changed (a new-auth message arrived). */
    public static class NewAuthEvent {
    }

    /** The element's content (a loaded picture, user or topic) is ready to be shown again. */
    public static class MessageElementContentNeedRefreshEvent {
        public final MessageElement element;

        public MessageElementContentNeedRefreshEvent(MessageElement element) {
            this.element = element;
        }
    }

    /** The sound of the element stopped playing. */
    public static class StopPlayingSoundMessageElementEvent {
        public final MessageElement element;

        public StopPlayingSoundMessageElementEvent(MessageElement element) {
            this.element = element;
        }
    }

    public static class TIMLoginSuccessEvent {
    }

    public static class TIMOnConnectedEvent {
    }

    public static class TIMOnDisconnectedEvent {
    }

    public static class TIMOnForceOfflineEvent {
    }
}
