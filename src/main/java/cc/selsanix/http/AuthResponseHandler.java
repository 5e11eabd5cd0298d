/*
 * Response callback for authenticated calls: success does nothing. A 401 status shows a
 * session-expired dialog on the given activity and logs the account out through AccountManager;
 * any other status is ignored.
 */
package cc.selsanix.http;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.utils.AccountManager;

public class AuthResponseHandler extends HttpCallBack {
    private BaseActivity activity;
    protected boolean reported = false;

    public AuthResponseHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String content) {
    }

    @Override
    public void onFailure(int statusCode, String content) {
        if (401 == statusCode) {
            //token 过期
            activity.showDialog(activity.getString(R.string.tip), activity.getString(R.string.session_fail),null);
            //需要重新登录
            AccountManager.getInstance().logout();
        }
    }
}
