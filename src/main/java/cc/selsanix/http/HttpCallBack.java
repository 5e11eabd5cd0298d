package cc.selsanix.http;

import cc.selsanix.activity.base.BaseActivity;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Text callback of an HTTP call: the body on success, the status and body on failure. It is the
 * response handler of the loopj calls (HttpRequestHelper) and the callback of the compat calls of
 * NetworkManager.
 */
public abstract class HttpCallBack extends TextHttpResponseHandler {

    public HttpCallBack() {
    }

    /** The screen's form of the callback; the screen is not needed to deliver the answer. */
    public HttpCallBack(BaseActivity activity) {
    }

    public abstract void onSuccess(String content);

    public abstract void onFailure(int statusCode, String content);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onSuccess(responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, responseString);
    }
}
