/*
 * Provides the practice button in a conversation panel. Drawing the icon checks whether a trade is
 * open between the current user and the target, in either direction, and records the result in
 * flag. A click then fetches the target's teaching languages only when flag says no trade is open.
 */
package cc.selsanix.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.net.callback.LoadLangsCallback;
import cc.selsanix.net.http.client.HttpClient;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class PracticeInputProvider extends InputProvider.ExtendProvider{
    /**
     * Written only by obtainPluginDrawable, so a click reflects the trade state when the icon was
     * last drawn. It starts true.
     */
    private boolean flag = true;
    private String targetId;
    private RongContext context;
    private BaseActivity activity;

    public PracticeInputProvider(RongContext context,BaseActivity activity,String targetId) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.targetId = targetId;
    }

    /**
     * Changes the user checked for trades and requested in loadLangs.
     */
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Shows a loading indicator, then requests the target's teaching languages. The
     * LoadLangsCallback receives the same activity and target.
     */
    private void loadLangs(){
        activity.showLoading("");
        LoadLangsCallback loadLangsCallback = new LoadLangsCallback(activity,targetId);
        HttpClient.get(ApiUrls.teachLangsUrl+"?access_token="+AppState.accessToken+"&user_id="+targetId, null, loadLangsCallback);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        Drawable drawable;
        // A trade in either direction darkens the icon and clears flag; with none open, flag is set again.
        if(AppState.dataManager.isTradingWith(AppState.currentUser.getUser_id(),targetId)){
            this.flag = false;
            drawable = context.getResources().getDrawable(R.mipmap.im_pay_dark);
        }else if(AppState.dataManager.isTradingWith(targetId,AppState.currentUser.getUser_id())){
            this.flag = false;
            drawable = context.getResources().getDrawable(R.mipmap.im_pay_dark);
        }else{
            drawable = context.getResources().getDrawable(R.mipmap.im_pay);
            this.flag = true;
        }

        return drawable;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
      return  context.getString(R.string.practice_title);
    }

    @Override
    public void onPluginClick(View view){
        if(this.flag){
            loadLangs();
        }
    }
}
