package cc.selsanix.net.callback;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.net.handler.ScreenResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * Answer of a posted broadcast: the screen's onCallBack follows, after a failure too (its message shows), so
 * the user can post again; a posted one is acknowledged and the screen closes.
 */
public class BroadcastCallback extends ScreenResponseHandler<BaseActivity> {
    public BroadcastCallback(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void onResult(String body) {
        activity.onCallBack();
        activity.showToast(activity.getString(R.string.title_bordcast) + activity.getString(R.string.onlineSuccess));
        activity.finish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
        super.onFailure(statusCode, headers, body, throwable);
        activity.onCallBack();
    }
}
