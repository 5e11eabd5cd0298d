/*
 * Contract for a chat row renderer: createView builds the row view, then bindView fills it for
 * each element the row shows.
 */
package cc.selsanix.im.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface MessageElementProvider {
    View createView(LayoutInflater layoutInflater, Context context, ViewGroup parent);
    void bindView(MessageElement element, ConversationDelegate delegate);
}
