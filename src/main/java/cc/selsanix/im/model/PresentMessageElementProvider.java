/*
 * Renders a present message as a text bubble and routes taps on it. The sender opens the list of
 * who opened the present. The receiver gets the open-present dialog, built with the sender's
 * cached profile. createView must run before bindView, because bindView uses the TextView that
 * createView stores.
 */
package cc.selsanix.im.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.OpenPresentListActivity;
import cc.selsanix.component.OpenPresentDialog;
import cc.selsanix.utils.ProfileManager;

/**
 * Shows a present in a chat. The receiver taps it to open the present; the sender sees who opened
 * it.
 */
@MessageElementProviderLayoutRule
public class PresentMessageElementProvider implements MessageElementProvider {
    /**
     * Preference: whether the profit-share tip is still to be shown when a present is opened.
     */
    public static final String KEY_SHOW_PROFIT_TIP = "show_profit_tip";

    /**
     * Overwritten by each createView call, so bindView acts on the most recently created view.
     */
    private TextView textView;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
        textView = (TextView) inflater.inflate(R.layout.text_message_item, parent, false);
        return textView;
    }

    @Override
    public void bindView(final MessageElement element, ConversationDelegate delegate) {
        final PresentMesageElement present = (PresentMesageElement) element;
        Context context = textView.getContext();
        // Puts the localized present label in brackets before the sender's wish, for example
        // "[label] Happy birthday".
        textView.setText("[" + context.getString(R.string.reward_message_1) + "] " + present.getContent());
        // Own presents get the right-hand yellow bubble; received ones get the left bubble.
        textView.setBackgroundResource(element.isSelf() ? R.drawable.im_corners_bg_right_yellow : R.drawable.im_corners_bg_left);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the view's context, so the view must live in a FragmentActivity to supply
                // the dialog's fragment manager.
                FragmentActivity activity = (FragmentActivity) v.getContext();
                if (element.isSelf()) {
                    Intent intent = new Intent(activity, OpenPresentListActivity.class);
                    intent.putExtra("present_id", present.getRewardId());
                    activity.startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    // The profile is taken from the cache only, so the bundle may carry a null
                    // user when the sender is not cached yet.
                    bundle.putParcelable("user", ProfileManager.getInstance().getCachedUser(element.getSender()));
                    bundle.putString("msg", present.getContent());
                    bundle.putString("present_id", present.getRewardId());
                    OpenPresentDialog.newInstance(bundle).show(activity.getSupportFragmentManager(), OpenPresentDialog.TAG);
                }
            }
        });
    }
}
