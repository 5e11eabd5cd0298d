package cc.selsanix.net.handler;

import android.text.TextUtils;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * A loopj response handler that updates one screen: the loading dialog is closed, the body of a
 * success goes to onResult, and a failure shows the server's "message" (or the body).
 */
public abstract class ScreenResponseHandler<A extends BaseActivity> extends TextHttpResponseHandler {
    protected final A activity;

    protected ScreenResponseHandler(A activity) {
        this.activity = activity;
    }

    protected abstract void onResult(String body) throws Exception;

    @Override
    public void onSuccess(int statusCode, Header[] headers, String body) {
        activity.dismissLoadingDialog();
        try {
            onResult(body);
        } catch (Exception e) {
            Timber.e(e, getClass().getSimpleName());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
        activity.dismissLoadingDialog();
        activity.showMessageDialog(activity.getString(R.string.tip), message(activity, body), null);
    }

    /** The "message" of an error body, the body itself, or the network error text. */
    public static String message(BaseActivity activity, String body) {
        if (TextUtils.isEmpty(body)) {
            return activity.getString(R.string.network_fail);
        }
        try {
            return new JSONObject(body).optString("message", body);
        } catch (Exception e) {
            return body;
        }
    }
}
