/*
 * Renders the text of a NewAuth element as a regular chat bubble, using the layout rule's defaults
 * for avatar, time, status and bubble. Own messages get the right-side background, the outgoing
 * text color and 20dp padding on the right; others get the left-side style with 20dp on the left.
 * The context from createView is kept so bindView can read colors.
 */
package cc.selsanix.im.model;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.utils.AndroidEmoji;
import cc.selsanix.utils.AndroidUtilities;

@MessageElementProviderLayoutRule
public class NewAuthMessageElementProvider implements MessageElementProvider {
    private TextView textView;
    private Context context;

    @Override
    public View createView(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
        textView = (TextView) layoutInflater.inflate(R.layout.text_message_item, parent, false);
        this.context = context;
        return textView;
    }

    @Override
    public void bindView(MessageElement element, ConversationDelegate delegate) {
        textView.setText(AndroidEmoji.replaceEmoji(((NewAuthMessageElement)element).getText()));
        if (element.isSelf()) {
            textView.setTextColor(context.getResources().getColor(R.color.msg_text_out));
            textView.setBackgroundResource(R.drawable.im_corners_bg_right_yellow);
            // Padding is set after the background because setting a background resource can
            // replace the view's padding with the drawable's own.
            textView.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(20), AndroidUtilities.dp(10));
        } else {
            textView.setBackgroundResource(R.drawable.im_corners_bg_left);
            textView.setTextColor(context.getResources().getColor(R.color.text_color_cc));
            textView.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10));
        }

        // LinkMovementMethod makes link spans in the text clickable; it is applied again on every
        // bind.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
