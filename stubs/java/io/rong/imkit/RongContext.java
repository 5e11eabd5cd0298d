package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the RongCloud IMKit class RongContext, which is not served: the application
 * context of the kit, with the registered message templates, one plain conversation row template
 * (title and latest content) for every type, and the user info cache filled from the app's
 * UserInfoProvider.
 */
public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates =
            new HashMap<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider>();
    private final IContainerItemProvider.ConversationProvider<UIConversation> conversationTemplate = new PlainConversationProvider();
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>() {
        @Override
        public UserInfo get(Object userId) {
            if (!containsKey(userId) && RongIM.userInfoProvider != null) {
                put((String) userId, RongIM.userInfoProvider.getUserInfo((String) userId));
            }
            return super.get(userId);
        }
    };
    private final Map<String, PublicServiceProfile> publicServiceInfoCache = new HashMap<String, PublicServiceProfile>();

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    public static RongContext getInstance() {
        return instance;
    }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    /** The template registered for a message type, or null. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    public IContainerItemProvider.ConversationProvider getConversationTemplate(String typeName) {
        return conversationTemplate;
    }

    public ConversationProviderTag getConversationProviderTag(String typeName) {
        return PlainConversationProvider.class.getAnnotation(ConversationProviderTag.class);
    }

    /** Conversations of a type are not gathered into one row. */
    public boolean getConversationGatherState(String typeName) {
        return false;
    }

    public Map<String, UserInfo> getUserInfoCache() {
        return userInfoCache;
    }

    public Map<String, PublicServiceProfile> getPublicServiceInfoCache() {
        return publicServiceInfoCache;
    }

    /** A row with the conversation's title and its latest content; the portrait is on the left. */
    @ConversationProviderTag(conversationType = "", portraitPosition = 1)
    static class PlainConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {
        @Override
        public View newView(Context context, ViewGroup group) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
            return row;
        }

        @Override
        public void bindView(View view, int position, UIConversation data) {
            ViewGroup row = (ViewGroup) view;
            ((TextView) row.getChildAt(0)).setText(data.getUIConversationTitle());
            ((TextView) row.getChildAt(1)).setText(data.getConversationContent());
        }
    }
}
