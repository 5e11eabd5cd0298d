/*
 * Keeps the conversation rows in a list in memory, in the order they were added, and uses each
 * row's position as its id. getView reuses a recycled view when one is given and otherwise asks
 * the subclass's newView for one, then always hands it to bindView.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

/**
 * Stand-in for the RongCloud IMKit adapter ConversationListAdapter, which is not served: a list
 * of conversation rows; a subclass makes (newView) and fills (bindView) each row.
 */
public abstract class ConversationListAdapter extends BaseAdapter {
    private final List<UIConversation> items = new ArrayList<UIConversation>();
    private final Context context;

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIConversation data) {
        items.add(data);
    }

    public void remove(int index) {
        items.remove(index);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int findPosition(Conversation.ConversationType type, String targetId) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getConversationType() == type && items.get(i).getConversationTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected abstract View newView(Context context, int position, ViewGroup group);

    protected abstract void bindView(View v, int position, UIConversation data);

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }
}
