/*
 * Handles a tap on a user's avatar in a RongIM chat by opening WebActivity on a URL made from
 * USER_HOME_URL, a slash and the tapped user's id, passed as the "url" extra.
 */
package cc.selsanix.listener;

import android.content.Context;
import android.content.Intent;

import cc.selsanix.activity.WebActivity;
import cc.selsanix.common.HttpConstants;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * A tap on an avatar in a RongIM chat opens that user's home page.
 */
public class ConversationBehaviorHandler implements RongIM.ConversationBehaviorListener {
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", HttpConstants.USER_HOME_URL + "/" + user.getUserId());
        context.startActivity(intent);
        // Returning true reports the tap as handled by this listener.
        return true;
    }
}
