package cc.selsanix.net.handler;

import cc.selsanix.activity.base.BaseActivity;

/**
 * Answer of an accepted friend request; the row already shows "added".
 */
public class AddFriendRequest extends ScreenResponseHandler<BaseActivity> {
    public AddFriendRequest(BaseActivity activity, String userId) {
        super(activity);
    }

    @Override
    protected void onResult(String body) {
    }
}
