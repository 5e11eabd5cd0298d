/*
 * Shows a text tip in a full-width popup at the top of an activity, starts the tip layout's
 * animation, and closes the popup when that layout reports the animation has ended. A new call
 * dismisses any popup still showing before creating its own.
 */
package cc.selsanix.component;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.selsanix.R;

public class TipsWindow implements TipRelativeLayout.AnimationEndCallback {
    private PopupWindow reportVideoPopwindow;

    public void showTips(Activity activity,String content) {
        // The anchor is the first child of the content frame; showAtLocation uses it only for its
        // window.
        View parent = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View popView = LayoutInflater.from(activity).inflate(R.layout.activity_popupwindow_tips,null);
        if (reportVideoPopwindow != null && reportVideoPopwindow.isShowing()) {
            reportVideoPopwindow.dismiss();
        }
        // 创建一个PopuWidow对象
        reportVideoPopwindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reportVideoPopwindow.showAtLocation(parent, Gravity.TOP, 0, 0);

        TipRelativeLayout tipRelativeLayout = (TipRelativeLayout)popView.findViewById(R.id.rl_tips);

        // The callback is registered before showTips starts the animation, so the end event can
        // reach this instance.
        tipRelativeLayout.setAnimationEnd(this);
        ((TextView)tipRelativeLayout.findViewById(R.id.tv_title)).setText(content);
        tipRelativeLayout.showTips();
    }

    @Override
    public void onAnimationEnd() {
        // Closes the popup held in reportVideoPopwindow.
        reportVideoPopwindow.dismiss();
    }
}
