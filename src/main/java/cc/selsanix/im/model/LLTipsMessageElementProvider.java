/*
 * Shows an "LL:Tips" element as centered plain text without time, status or bubble, using the text
 * the element resolves for the current user. An empty or null text hides the view, so no blank
 * line is left in the conversation.
 */
package cc.selsanix.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;

@MessageElementProviderLayoutRule(showTime = false, showStatus = false, isCentered = true, showBubble = false)
public class LLTipsMessageElementProvider implements MessageElementProvider {

    private TextView textView;

    @Override
    public View createView(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
        textView = (TextView) layoutInflater.inflate(R.layout.tips_message_item, parent, false);
        return textView;
    }

    @Override
    public void bindView(MessageElement element, ConversationDelegate delegate) {

        // Visibility is restored on every bind, because the same view may have been hidden for a
        // previous element.
        textView.setVisibility(View.VISIBLE);

        LLTipsMessageElement tipsElem = (LLTipsMessageElement) element;
        try {
            // For "update_order" this runs the per-user lookup, which yields "" when the current
            // user has no entry.
            String content = tipsElem.getTips();
            if (TextUtils.isEmpty(content)) {
                textView.setVisibility(View.GONE);
                return;
            }

            if (element.isSelf()) {
                textView.setText(content);
            } else {
                textView.setText(content);
            }

        } catch (Exception e) {
            // Any exception hides the row instead of escaping into the list code.
            textView.setVisibility(View.GONE);
            return;
        }
    }
}
