package cc.selsanix.net.callback;

import cc.selsanix.activity.MatchingActivity;
import cc.selsanix.net.handler.ScreenResponseHandler;

/**
 * Answer of a cancelled matching: the matching screen closes.
 */
public class CancelMatchCallback extends ScreenResponseHandler<MatchingActivity> {
    public CancelMatchCallback(MatchingActivity activity) {
        super(activity);
    }

    @Override
    protected void onResult(String body) {
        activity.finish();
    }
}
