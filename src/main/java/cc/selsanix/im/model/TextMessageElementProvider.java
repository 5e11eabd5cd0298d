/*
 * Renders a text message as a single TextView bubble. createView inflates the view and keeps the
 * context, and bindView sets the emoji-replaced text, then chooses colour, background and padding
 * based on whether the message is the user's own.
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

import com.tencent.TIMTextElem;

@MessageElementProviderLayoutRule
public class TextMessageElementProvider implements MessageElementProvider {

    private TextView textView;

    private Context context;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
        textView = (TextView) inflater.inflate(R.layout.text_message_item, null);
        this.context = context;
        return textView;
    }

    @Override
    public void bindView(MessageElement element, ConversationDelegate conversationDelegate) {
        textView.setText(AndroidEmoji.replaceEmoji(((TIMTextElem)element.getElem()).getText()));


        if (element.isSelf()) {
            textView.setTextColor(context.getResources().getColor(R.color.text_color_22));
            textView.setBackgroundResource(R.drawable.im_corners_bg_right_yellow);
            // 20dp padding goes on the right for own messages and on the left for others (see the
            // else branch), with 10dp on the other sides.
            textView.setPadding(AndroidUtilities.dp(10.0F), AndroidUtilities.dp(10.0F), AndroidUtilities.dp(20.0F), AndroidUtilities.dp(10.0F));
        } else {

            textView.setBackgroundResource(R.drawable.im_corners_bg_left);
            textView.setTextColor(context.getResources().getColor(R.color.text_color_cc));
            textView.setPadding(AndroidUtilities.dp(20.0F), AndroidUtilities.dp(10.0F), AndroidUtilities.dp(10.0F), AndroidUtilities.dp(10.0F));
        }

        // LinkMovementMethod is needed so that clickable spans in the text react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
