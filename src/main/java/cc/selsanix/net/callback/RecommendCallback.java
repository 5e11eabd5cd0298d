/*
 * Turns the response body into a JSONArray of users and hands it to whichever recommendation
 * fragment was given at construction.
 */
package cc.selsanix.net.callback;

import android.support.v4.app.Fragment;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.fragment.SRecommendFragment;
import cc.selsanix.fragment.TRecommendFragment;
import cc.selsanix.net.handler.ScreenResponseHandler;

import org.json.JSONArray;

/**
 * A page of recommended users (a JSON array) goes to the teacher or student list that asked.
 */
public class RecommendCallback extends ScreenResponseHandler<BaseActivity> {
    private final Fragment fragment;

    public RecommendCallback(BaseActivity activity, Fragment fragment) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    protected void onResult(String body) throws Exception {
        JSONArray users = new JSONArray(body);
        // The fragment's type picks the method: SRecommendFragment takes parseUsers and
        // TRecommendFragment takes parseResponse. Any other fragment gets nothing. A body that is
        // not an array throws, and the base handler logs it.
        if (fragment instanceof SRecommendFragment) {
            ((SRecommendFragment) fragment).parseUsers(users);
        } else if (fragment instanceof TRecommendFragment) {
            ((TRecommendFragment) fragment).parseResponse(users);
        }
    }
}
