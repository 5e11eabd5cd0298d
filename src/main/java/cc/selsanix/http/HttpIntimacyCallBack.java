/*
 * Text response handler that reads an optional intimacy-info header before handing the body to
 * subclasses. A failure passes the status and body straight to onIntimacyFailure. A success scans
 * the headers, case-insensitively, for that name and parses its value as JSON holding intimacy_up
 * and user_id, then calls onIntimacySuccess.
 */
package cc.selsanix.http;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * http返回亲密度回调接口
 */
public abstract class HttpIntimacyCallBack extends TextHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onIntimacyFailure(statusCode, responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Defaults used when headers are null, the header is absent or parsing fails: intimacyUp 1
        // and an empty userId.
        int intimacyUp = 1;
        String userId = "";
        if (null != headers) {
            try {
                for (Header header : headers) {
                    if ("intimacy-info".equalsIgnoreCase(header.getName())) {
                        // A later matching header overwrites an earlier one. A parse error is
                        // swallowed, keeping whatever was already set: if intimacy_up parses but
                        // user_id is missing, the new intimacyUp is kept with an empty userId.
                        JSONObject obj = new JSONObject(header.getValue());
                        intimacyUp = obj.getInt("intimacy_up");
                        userId = obj.getString("user_id");

                    }
                }
            } catch (Exception e) {
            }
        }
        onIntimacySuccess(responseString, intimacyUp, userId);
    }

    public abstract void onIntimacyFailure(int statusCode, String responseString);

    public abstract void onIntimacySuccess(String response, int intimacyUp, String userId);
}
