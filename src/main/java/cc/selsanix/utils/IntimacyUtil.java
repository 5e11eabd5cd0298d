/*
 * Fills a row with round avatars of a user's close users, loaded by Glide, each opening that
 * user's profile when tapped.
 */
package cc.selsanix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cc.selsanix.R;
import cc.selsanix.activity.UserInfoActivity;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.User;

import com.bumptech.glide.Glide;

public class IntimacyUtil {
    /**
     * Fills the row with the avatars of the first max close users; tapping one opens that user.
     */
    public static void showIntimacyUsers(LinearLayout layout, User.IntimacyList list, LayoutInflater inflater,
                                         final Context context, int max) {
        // Clears earlier avatars first, so filling the same row again doesn't add duplicates.
        layout.removeAllViews();
        // A missing list or user list leaves the row empty.
        if (list == null || list.getIntimacy_users() == null) return;
        int size = AndroidUtilities.dp(30);
        // Stops at whichever comes first, the list's end or max; a max of zero or less adds
        // nothing.
        for (int i = 0; i < list.getIntimacy_users().size() && i < max; i++) {
            // Final so the click listener can keep this user.
            final User user = list.getIntimacy_users().get(i);
            CircleImageView avatar = new CircleImageView(inflater.getContext(), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = AndroidUtilities.dp(5);
            layout.addView(avatar, params);
            // Shows the default avatar until the small picture loads, with no fade.
            Glide.with(context).load(user.getAvatar_small()).dontAnimate()
                    .placeholder(R.drawable.default_avatar_user).into(avatar);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.start(context, user.getUser_id());
                }
            });
        }
    }
}
