package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongCloud IMKit interface IContainerItemProvider, which is not served: a
 * template that makes and fills the view of a list row (a conversation or a message).
 */
public interface IContainerItemProvider {
    View newView(Context context, ViewGroup group);

    interface ConversationProvider<T> extends IContainerItemProvider {
        void bindView(View view, int position, T data);
    }

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider {
        public abstract void bindView(View v, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K content);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        public void onItemLongClick(View view, int position, K content, UIMessage message) {
        }
    }
}
