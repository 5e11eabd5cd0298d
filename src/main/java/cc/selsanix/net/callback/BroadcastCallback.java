package cc.selsanix.net.callback;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.net.handler.ScreenResponseHandler;

/**
 * Answer of a posted broadcast: the screen's onCallBack follows.
 */
public class BroadcastCallback extends ScreenResponseHandler<BaseActivity> {
    public BroadcastCallback(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void onResult(String body) {
        activity.onCallBack();
    }
}
