/*
 * Builds one conversation-list row from a Tencent conversation; from() loads peer details and then
 * reads the unread count and last message at once. Peer details come from the profile cache when
 * present, otherwise from asynchronous profile, group and conversation-attribute lookups. Each
 * callback updates the fields and posts an event carrying this row, so the list can redraw it.
 * refresh can be called again later to pick up new messages.
 */
package cc.selsanix.im.model;

import cc.selsanix.R;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.ConversationAttrs;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.DataCallBack;
import cc.selsanix.utils.ProfileManager;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A row of the conversation list: the peer's name and avatar, the last message and the unread
 * count of one conversation. What is loaded in the background arrives through a
 * NeedRefreshUIConversationEvent carrying this row.
 */
public class UIConversation {
    /**
     * The backing conversation; the peer id and type are read from it on each call rather than
     * copied.
     */
    private final TIMConversation conversation;
    private String title;
    private String avatar;
    private int authIdentity;
    private String messageTitle;
    private CharSequence lastMessage;
    private long time;
    private long unreadCount;
    /**
     * Set from the stored conversation attributes and false until that lookup answers.
     */
    private boolean blocked;

    /**
     * Private, so rows are built only through from, which fills them.
     */
    private UIConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public static UIConversation from(TIMConversation conversation) {
        UIConversation data = new UIConversation(conversation);
        // Peer loading runs first so that a cached profile is already in place; its asynchronous
        // answers may arrive after refresh.
        data.loadPeer();
        data.refresh();
        return data;
    }

    public static class NeedRefreshUIConversationEvent {
        public UIConversation conversation;

        public NeedRefreshUIConversationEvent(UIConversation conversation) {
            this.conversation = conversation;
        }
    }

    /**
     * Posted on the default EventBus; subscribers get this same instance and see whatever fields
     * the callbacks have just set.
     */
    private void changed() {
        EventBus.getDefault().post(new NeedRefreshUIConversationEvent(this));
    }

    /**
     * The peer's profile (C2C) or the group, and the do-not-disturb flag of the conversation.
     */
    private void loadPeer() {
        if (TIMConversationType.C2C.equals(getConversationType())) {
            User user = ProfileManager.getInstance().getCachedUser(getPeer());
            if (user != null) {
                setUser(user);
            } else {
                // On a cache miss the profile is fetched. The row shows the peer id until it
                // arrives, and a failed lookup leaves it that way.
                ProfileManager.getInstance().loadUser(getPeer(), new DataCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        setUser(user);
                        changed();
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            }
        } else if (TIMConversationType.Group.equals(getConversationType())) {
            DataHelper.getInstance().getGroup(getPeer(), new DatabaseCallBack<Group>() {
                @Override
                public void onSuccess(Group group) {
                    if (group != null) { // a group not stored yet keeps its id as the title
                        title = group.getGroup_name();
                        avatar = group.getIcon_small();
                        changed();
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
        }
        // Runs for every conversation type, including system ones, keyed by the type name and the
        // peer.
        DataHelper.getInstance().getConversationAttrs(getConversationType().name(), getPeer(), new DatabaseCallBack<ConversationAttrs>() {
            @Override
            public void onSuccess(ConversationAttrs attrs) {
                // Only an is_block value of 1 counts as blocked; any other value clears the flag.
                blocked = attrs.getIs_block() == 1;
                changed();
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void setUser(User user) {
        // A null user leaves the previous title, avatar and identity in place.
        if (user != null) {
            title = user.getFull_name();
            avatar = user.getAvatar_small();
            authIdentity = user.getAuth_identity();
        }
    }

    /**
     * Reads the unread count and the last message again.
     */
    public void refresh() {
        unreadCount = conversation.getUnreadMessageNum();
        List<TIMMessage> messages = conversation.getLastMsgs(1);
        // With no messages, the last message and time keep their previous values (null and 0 for a
        // new row).
        if (!messages.isEmpty()) {
            TIMMessage last = messages.get(0);
            lastMessage = MessageElement.fromMessage(last).getDescription();
            // timestamp() is in seconds; multiplying by 1000 gives milliseconds, for example
            // 1500000000 becomes 1500000000000.
            time = last.timestamp() * 1000;
            // Only messages from others in a group get a sender name. The name comes from the
            // cache alone, so an uncached sender gives null. Own or C2C messages keep the earlier
            // value.
            if (TIMConversationType.Group.equals(getConversationType()) && !last.isSelf()) {
                User sender = ProfileManager.getInstance().getCachedUser(last.getSender());
                messageTitle = sender == null ? null : sender.getFull_name();
            }
        }
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getPeer() {
        return conversation.getPeer();
    }

    public TIMConversationType getConversationType() {
        return conversation.getType();
    }

    /**
     * The avatar URL, or null for none.
     */
    public String getUri() {
        return avatar;
    }

    /**
     * Fallback drawable: the group portrait for groups, the default portrait for system
     * conversations, and the user image for everything else.
     */
    public int getAvatarResId() {
        if (TIMConversationType.Group.equals(getConversationType())) {
            return R.drawable.rc_group_default_portrait;
        }
        return TIMConversationType.System.equals(getConversationType()) ? R.drawable.rc_default_portrait : R.drawable.user_image_default;
    }

    public int getAuth_identity() {
        return authIdentity;
    }

    /**
     * In a group: the name of who wrote the last message.
     */
    public String getMessageTitle() {
        return messageTitle;
    }

    public String getTitle() {
        // Until a name is known, the peer id stands in as the title.
        return title == null ? getPeer() : title;
    }

    /**
     * When the last message was sent, in milliseconds.
     */
    public long getTime() {
        return time;
    }

    public CharSequence getLastMessage() {
        return lastMessage;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public long getUnreadCount() {
        return unreadCount;
    }
}
