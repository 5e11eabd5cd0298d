package cc.selsanix.net.callback;

import cc.selsanix.activity.MatchingActivity;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.net.handler.ScreenResponseHandler;
import cc.selsanix.utils.GsonManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Answer of a matching request: {"status": 2, "user": {...}} is a match, {"status": 1, "num": n}
 * the number waiting; anything else, or a failure, means no match.
 */
public class MatchingCallback extends ScreenResponseHandler<MatchingActivity> {
    public MatchingCallback(MatchingActivity activity) {
        super(activity);
    }

    @Override
    protected void onResult(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        int status = json.optInt("status");
        if (status == 2) {
            activity.showMatched(GsonManager.getInstance().createGson()
                    .fromJson(json.getJSONObject("user").toString(), User.class));
        } else if (status == 1) {
            activity.showWaiting(json.optInt("num"));
        } else {
            activity.showFailed();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
        activity.showFailed();
    }
}
