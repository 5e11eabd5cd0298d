package io.rong.imkit.widget.adapter;

import android.content.Context;

/** Stand-in for the RongCloud IMKit adapter SubConversationListAdapter, which is not served: the rows of one gathered conversation type. */
public abstract class SubConversationListAdapter extends ConversationListAdapter {
    public SubConversationListAdapter(Context context) {
        super(context);
    }
}
