package cc.selsanix.component;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.text.SpannableString;
import android.view.View;
import android.widget.ListView;

import cc.selsanix.activity.SubActivity;
import cc.selsanix.adapter.MyConversationListAdapter;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.im.model.MessageElement;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.ProfileManager;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The conversation list of the older chat screens: one row per conversation, newest first. The
 * types the list URI marks "true" are gathered into one row each, which opens SubActivity with
 * that type's conversations; any other row opens its chat.
 */
public class MyConversationListFragment extends ListFragment {
    private final Set<Conversation.ConversationType> gathered = new HashSet<>();
    private MyConversationListAdapter adapter;

    public static MyConversationListFragment getInstance() {
        return new MyConversationListFragment();
    }

    /**
     * Reads the list URI: a query parameter per type name, "true" for the gathered types.
     */
    public void initFragment(Uri uri) {
        gathered.clear();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if ("true".equals(uri.getQueryParameter(type.getName()))) gathered.add(type);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter = new MyConversationListAdapter(getActivity());
        Set<Conversation.ConversationType> shown = new HashSet<>();
        for (UIConversation conversation : load(null)) {
            Conversation.ConversationType type = conversation.getConversationType();
            if (!gathered.contains(type) || shown.add(type)) adapter.add(conversation);
        }
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        UIConversation conversation = adapter.getItem(position);
        Conversation.ConversationType type = conversation.getConversationType();
        if (gathered.contains(type)) {
            Uri uri = Uri.parse("rong://" + getActivity().getPackageName()).buildUpon()
                    .appendPath("subconversationlist").appendQueryParameter("type", type.getName()).build();
            startActivity(new Intent(getActivity(), SubActivity.class).setData(uri));
        } else {
            RongIM.getInstance().startConversation(getActivity(), type, conversation.getConversationTargetId(),
                    conversation.getUIConversationTitle());
        }
    }

    /**
     * The IM client's conversations as list rows, newest first; only those of type when it is not
     * null. A chat with a known user is titled by the user's name.
     */
    static List<UIConversation> load(Conversation.ConversationType only) {
        List<UIConversation> list = new ArrayList<>();
        for (TIMConversation conversation : MessageManager.getInstance().getConversationList()) {
            Conversation.ConversationType type = conversation.getType() == TIMConversationType.Group
                    ? Conversation.ConversationType.GROUP : conversation.getType() == TIMConversationType.System
                    ? Conversation.ConversationType.SYSTEM : Conversation.ConversationType.PRIVATE;
            if (only != null && type != only) continue;
            User user = ProfileManager.getInstance().getCachedUser(conversation.getPeer());
            // the latest message: its text, and its content when it is one of the older chat's types
            List<Message> latest = RongIM.getInstance().getRongIMClient().getLatestMessages(type, conversation.getPeer(), 1);
            UIConversation row = new UIConversation(type, conversation.getPeer(), conversation.getPeer(),
                    latest.isEmpty() ? null : latest.get(0).getContent(), (int) conversation.getUnreadMessageNum(), null, false,
                    user != null ? user.getFull_name() : conversation.getPeer());
            List<TIMMessage> last = conversation.getLastMsgs(1);
            if (!last.isEmpty()) {
                row.setConversationContent(new SpannableString(MessageElement.fromMessage(last.get(0)).getDescription()));
            }
            list.add(row);
        }
        return list;
    }
}
