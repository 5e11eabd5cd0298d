package cc.selsanix.net.handler;

import cc.selsanix.activity.RegProfileOtherInfoActivity;
import cc.selsanix.activity.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of a registration: the screen's onCallBack (the login) follows; a failure lets the user
 * submit again.
 */
public class RegisterResponseHandler extends ScreenResponseHandler<BaseActivity> {
    public RegisterResponseHandler(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void onResult(String body) {
        activity.onCallBack();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
        super.onFailure(statusCode, headers, body, throwable);
        if (activity instanceof RegProfileOtherInfoActivity) {
            ((RegProfileOtherInfoActivity) activity).resetSubmitting();
        }
    }
}
