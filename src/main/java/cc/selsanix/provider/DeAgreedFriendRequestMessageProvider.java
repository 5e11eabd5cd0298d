/*
 * Renders each DeAgreedFriendRequestMessage as one plain text line, using a holder stored in the
 * view's tag. The provider tag sets hide to true and turns off portrait and progress. Clicks and
 * long clicks do nothing, and no list summary is offered.
 */
package cc.selsanix.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.datacenter.model.DeAgreedFriendRequestMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = DeAgreedFriendRequestMessage.class,showPortrait = false,centerInHorizontal=false,showProgress=false,hide = true)
public class DeAgreedFriendRequestMessageProvider extends IContainerItemProvider.MessageProvider<DeAgreedFriendRequestMessage> {


    @Override
    public View newView(Context context, ViewGroup group) {

        // Inflates against the parent for layout parameters without attaching, as adapter views
        // require.
        View result = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.contentTextView = (TextView) result.findViewById(R.id.rc_msg);
        // Makes links inside the message text respond to taps.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The holder saved here is what bindView reads back, so each view must come from newView.
        result.setTag(holder);

        return result;
    }

    @Override
    public void bindView(View v, int position, DeAgreedFriendRequestMessage content, UIMessage message) {

        ViewHolder holder = (ViewHolder) v.getTag();

        // With null content the view keeps whatever text it showed before, which can be leftover
        // text when the view is recycled.
        if (content != null) {
            // An empty message clears whatever text the view already shows.
            if (TextUtils.isEmpty(content.getMessage())) {
                holder.contentTextView.setText("");
            } else {
                holder.contentTextView.setText(content.getMessage());
            }
        }
    }

    @Override
    public Spannable getContentSummary(DeAgreedFriendRequestMessage data) {
        // Null means this message type provides no conversation-list summary.
        return null;
    }

    @Override
    public void onItemClick(View view, int i, DeAgreedFriendRequestMessage deUnknownMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, DeAgreedFriendRequestMessage deUnknownMessage, UIMessage uiMessage) {

    }


    /**
     * Caches the text view so bindView avoids a lookup on every bind.
     */
    class ViewHolder {
        TextView contentTextView;
    }
}
