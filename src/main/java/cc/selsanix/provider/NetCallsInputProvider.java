/*
 * Provides the voice call button in a conversation's extended input panel. The icon is bright only
 * when the target is another user and isCall has been set through setIsCall. On click, if the IM
 * connection is down and no login has begun, it shows an alert and starts a login. Otherwise it
 * starts a call when the target is another user, isCall is true and no call is marked in progress.
 * It records the call in shared AppState and builds a call id that is the same whichever side
 * starts.
 */
package cc.selsanix.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.component.CallManage;
import cc.selsanix.datacenter.model.User;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class NetCallsInputProvider extends InputProvider.ExtendProvider {
    private String targetId;
    /**
     * Defaults to false, so the button stays inactive until setIsCall(true) is called.
     */
    private boolean isCall = false;
    private ConversationActivity activity;

    public NetCallsInputProvider(RongContext context, String targetId, ConversationActivity activity) {
        super(context);
        this.targetId = targetId;
        this.activity = activity;
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        if (targetId.equals(AppState.currentUser.getUser_id())) {
            return context.getResources().getDrawable(R.mipmap.im_voip_dark);
        }
        if (isCall) {
            return context.getResources().getDrawable(R.mipmap.im_voip);
        }
        return context.getResources().getDrawable(R.mipmap.im_voip_dark);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.net_calls_title);
    }

    @Override
    public void onPluginClick(View view) {
        if((!AppState.rongConnected)&&(!AppState.rongLoginStarted)){
            activity.showAlert(activity.getString(R.string.alert_dialog_title),activity.getString(R.string.voip_error),false);
            // Set before login so repeated taps do not start a second login.
            AppState.rongLoginStarted = true;
            AppState.rongClient.login(AppState.rongAppKey, AppState.currentUser.getUser_id(), AppState.rongToken, (int)Long.parseLong(AppState.rongAppId), "0");
            return;
        }

        // If a login has already begun but is not yet connected, execution reaches this check and
        // can still start a call.
        if ((!targetId.equals(AppState.currentUser.getUser_id())) && (isCall) &&(!AppState.callInProgress)) {
            AppState.callInProgress = true;
            AppState.callTargetId = targetId;
            User user = AppState.dataManager.getUser(targetId);
            String callId = "";
            // Puts the numerically smaller id first, e.g. ids 42 and 7 give "7-42". Both ids must
            // parse as integers.
            if(Integer.parseInt(targetId)>Integer.parseInt(AppState.currentUser.getUser_id())){
                callId = AppState.currentUser.getUser_id()+"-"+targetId;
            }else{
                callId = targetId+"-"+AppState.currentUser.getUser_id();
            }
            // The target's sw user id is read from local user data.
            CallManage.startCall(activity,targetId,0,callId,user.getSw_user_id());
        }
    }

    public void setIsCall(boolean isCall) {
        this.isCall = isCall;
    }
}
