/*
 * Shows a reward tips message as a centered line of text with no time, status or bubble. bindView
 * parses the element's op_content "content" as a JSON object and shows the entry keyed by the
 * current user's id, so each participant can see a different text. A missing key, an empty text or
 * any parsing error hides the view.
 */
package cc.selsanix.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;

import org.json.JSONObject;

@MessageElementProviderLayoutRule(showTime = false, showStatus = false, isCentered = true, showBubble = false)
public class LLRewardTipsMessageElementProvider implements MessageElementProvider {

    private TextView textView;

    @Override
    public View createView(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
        textView = (TextView) layoutInflater.inflate(R.layout.tips_message_item, parent, false);
        return textView;
    }

    @Override
    public void bindView(MessageElement element, ConversationDelegate delegate) {

        // Made visible again first, because an earlier bind may have hidden this same view.
        textView.setVisibility(View.VISIBLE);

        LLRewardTipsMessageElement tipsElem = (LLRewardTipsMessageElement) element;
        try {
            String contentMap = tipsElem.getContent();

            JSONObject contentJSONObj = new JSONObject(contentMap);
            // The key is the user id joined with "" to make a string; for example, id 42 reads key
            // "42", and getString throws if that key is absent.
            String content = contentJSONObj.getString(SelsaNixApp.instance.getCurrentUser().getUser_id() + "");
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
            // Any exception, such as a missing key or content that is not a JSON object, hides the
            // row instead of showing partial text.
            textView.setVisibility(View.GONE);
            return;
        }
    }
}
