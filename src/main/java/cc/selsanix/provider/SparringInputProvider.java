/*
 * Provides the sparring button in a conversation panel. Drawing the icon sets isTeach when the
 * current user has a language with teach status 2 and no trade is open with the target in either
 * direction. A click opens SendSparringActivity for the target only when isTeach is true.
 */
package cc.selsanix.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.SendSparringActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.datacenter.model.LanguageInfo;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

import java.util.List;

public class SparringInputProvider extends InputProvider.ExtendProvider{
    private String targetId;
    private RongContext context;
    /**
     * Set only by obtainPluginDrawable, so the click depends on the icon having been drawn.
     */
    boolean isTeach = false;

    public SparringInputProvider(RongContext context,String targetId) {
        super(context);
        this.context = context;
        this.targetId = targetId;
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        List<LanguageInfo> languageInfos = AppState.dataManager.getLanguages(AppState.currentUser.getUser_id());
        for(LanguageInfo languageInfo:languageInfos){
            // One language with teach status 2 is enough to enable the button.
            if(2==languageInfo.getTeach_status()) {
                isTeach = true;
                break;
            }
        }
        Drawable drawable;
        if(isTeach){
          // An open trade in either direction darkens the icon and clears isTeach, so the click
          // does nothing.
          if(AppState.dataManager.isTradingWith(targetId,AppState.currentUser.getUser_id())){
              isTeach = false;
              drawable = context.getResources().getDrawable(R.mipmap.im_charge_dark);
          }else if(AppState.dataManager.isTradingWith(AppState.currentUser.getUser_id(),targetId)){
              isTeach = false;
              drawable = context.getResources().getDrawable(R.mipmap.im_charge_dark);
          }else {
              drawable = context.getResources().getDrawable(R.mipmap.im_charge);
          }
        }else{
            drawable = context.getResources().getDrawable(R.mipmap.im_charge_dark);
        }
        return drawable;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return  context.getString(R.string.sparring_title);
    }

    @Override
    public void onPluginClick(View view){
        if(isTeach) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-Activity
            // context.
            Intent intent = new Intent(context, SendSparringActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("studentUserId",targetId);
            context.startActivity(intent);
        }
    }
}
