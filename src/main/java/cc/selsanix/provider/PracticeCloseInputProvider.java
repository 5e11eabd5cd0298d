/*
 * Provides the button that closes a training session from a conversation. On click it loads the
 * order for orderSN from local data, looks up the order language's full name, and converts the
 * training time. It then opens a CloseTraining dialog with the stored showType, target id and the
 * order's amount and originator. Any failure along the way is logged and no dialog appears.
 */
package cc.selsanix.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.Constants;
import cc.selsanix.component.CloseTraining;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.utils.FileReadUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class PracticeCloseInputProvider extends InputProvider.ExtendProvider {
    /**
     * The constructor arguments are kept only to be forwarded to the dialog on click.
     */
    private int showType = 0;
    private Constants.PayStatus status;
    private String orderSN;
    private Context context;
    private String targetId;
    private BaseActivity activity;

    public PracticeCloseInputProvider(RongContext context, BaseActivity activity, int showType, String orderSN, Constants.PayStatus status, String targetId) {
        super(context);
        this.context = context;
        this.orderSN = orderSN;
        this.status = status;
        this.targetId = targetId;
        this.showType = showType;
        this.activity = activity;
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.im_exit);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.practice_close);
    }

    @Override
    public void onPluginClick(View view) {
        try {
            OrderTraining order = AppState.dataManager.getTrainingOrder(orderSN);
            Log.i("PracticeClose", "order " + order);
            LanguageInfo languageInfo = FileReadUtil.getLanguageInfo(context, order.getLanguage_id());
            // A single space is used as the name when the language id is not found.
            String languageName = " ";
            if(languageInfo != null ){
                languageName = languageInfo.getFullName();
            }
            // Multiplies the parsed training time by 60, and the cast below drops any fraction,
            // e.g. "1.5" gives 90 and "0.51" gives 30.
            double orderTimeDbl = Float.parseFloat(order.getTraining_time()) * 60;
            long orderTime = (long) orderTimeDbl;
            CloseTraining dialog = new CloseTraining(activity, showType,
                    "", languageName,
                    order.getLanguage_id(), Float.parseFloat(order.getAmount()), orderTime, orderSN, targetId, order.getOriginator_user_id());
            dialog.show();
        }catch (Exception e){
            Log.e("PracticeClose","onPluginClick",e);
        }
    }
}
