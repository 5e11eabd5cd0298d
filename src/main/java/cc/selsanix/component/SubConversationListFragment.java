/*
 * Shows the conversations of one type and opens a chat when a row is tapped. On each resume it
 * reads the type from the "type" query of the activity's intent URI, loads the matching
 * conversations through MyConversationListFragment.load, and fills a new adapter, so the list is
 * rebuilt whenever the screen returns.
 */
package cc.selsanix.component;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.SubConversationListAdapter;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

/**
 * The conversations of the one type gathered in the conversation list (the "type" of the
 * activity's URI); a row opens its chat.
 */
public class SubConversationListFragment extends ListFragment {
    private SubConversationListAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // With no URI in the intent the type stays null, and null is passed on to load.
        String type = getActivity().getIntent().getData() == null ? null
                : getActivity().getIntent().getData().getQueryParameter("type");
        // The host activity must be a BaseActivity, or this cast throws.
        adapter = new SubConversationListAdapter((BaseActivity) getActivity());
        // The name is upper-cased in the US locale to match the enum constants; a name no constant
        // matches makes valueOf throw.
        for (UIConversation conversation : MyConversationListFragment.load(type == null ? null
                : Conversation.ConversationType.valueOf(type.toUpperCase(java.util.Locale.US)))) {
            adapter.add(conversation);
        }
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        UIConversation conversation = adapter.getItem(position);
        // The row's type, target id and title go to RongIM to open that conversation.
        RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                conversation.getConversationTargetId(), conversation.getUIConversationTitle());
    }
}
