/*
 * Settlement dialog for closing a lesson or practice order. The constructor stores the order
 * details and derives an hourly rate from the total and the minutes. show builds one of three
 * variants of the close_order layout by flag: 0 for study with refund, 1 for the teaching summary,
 * and any other value for a practice request whose length can be re-picked. onClick sends a
 * LeanTeachMessage with the current rate, total and minutes to targetId, opens the refund screen
 * or dismisses through hide. OnSelectTime is called back by SelectPracticeTimeDialog and
 * recomputes the total.
 */
package cc.selsanix.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.RefundActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.Constants;
import cc.selsanix.datacenter.model.LeanTeachMessage;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.utils.LeanTeachSender;

/**
 * 关闭课程 结算 视图
 *
 */

public class CloseTraining implements View.OnClickListener, SelectPracticeTimeDialog.SelectPracticeTimeListener {
    private Dialog dialog;
    private Context context;
    private String title;
    private String language;
    private String language_id;
    private String targetId;
    private String order_num;
    /**
     * Rate per hour, set in the constructor; it stays 0 when minutes is zero or negative.
     */
    private float unit_price = 0;
    private float total_price = 0;
    private long minutes = 0;//分钟
    /**
     * totalText and time are assigned only by getSTAlertDialog, and OnSelectTime writes to them,
     * so that variant must be built before a time is picked; its timeRel is also the only control
     * that opens the picker.
     */
    private TextView totalText;
    private TextView time;
    private int showType = 0;
    private String originator_user_id;

    /**
     * For example, total_price 30 over 90 minutes gives unit_price 30/90*60 = 20.
     * originator_user_id and order_num are passed unchanged into every message built in onClick.
     */
    public CloseTraining(Context context, int flag, String title, String language, String language_id,float total_price, long minutes, String order_num,String targetId,String originator_user_id) {
        this.context = context;
        this.title = title;
        this.language = language;
        this.language_id = language_id;
        this.total_price = total_price;
        this.minutes = minutes;
        this.order_num = order_num;
        this.targetId = targetId;
        this.showType = flag;

        if (minutes > 0) {
            this.unit_price = total_price/minutes;
            this.unit_price *=60;
        }

        this.originator_user_id = originator_user_id;
    }

    /**
     * Receives the newly picked length in minutes and recomputes the total from the hourly rate:
     * at 20 per hour, 45 minutes gives 15.
     */
    @Override
    public void OnSelectTime(long time) {
        minutes = time;
        total_price = unit_price/60 * minutes;
        totalText.setText("$" + total_price);
        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);


        // 90 minutes gives h 1 and m 30, so the text is the hour part followed directly by the
        // minute part with no separator; a zero part is left out, and 0 minutes gives empty text.
        long h = minutes / 60;
        long m = minutes % 60;

        String s = "";
        if (h > 0) {
            s = h + " " + hour;
        }
        if(m>0){
            s += m + " " + minute;
        }
        this.time.setText(s);
    }

    /**
     * Study variant, keeping refund and the send button. The dialog is not cancellable, so it
     * closes only through hide, and it is shown before its window content is replaced, an order
     * every variant here follows.
     */
    public Dialog getAlertDialog() {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.close_order, null);
        dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(frameLayout);

        frameLayout.findViewById(R.id.close).setOnClickListener(this);
        frameLayout.findViewById(R.id.send_label).setOnClickListener(this);
        frameLayout.findViewById(R.id.refund).setOnClickListener(this);


        TextView text = (TextView) frameLayout.findViewById(R.id.lang);
        text.setText(language);

        TextView time = (TextView) frameLayout.findViewById(R.id.time);

        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);

        long h = minutes / 60;
        long m = minutes % 60;

        String s = "";
        if (h > 0) {
            s = h + " " + hour;
        }
        if(m>0){
            s += m + " " + minute;
        }

        time.setText(s);

        TextView pices = (TextView) frameLayout.findViewById(R.id.send_pice);
        pices.setText("$" + total_price);

        return dialog;
    }

    /**
     * Practice variant: swaps the practice section for the sparring one and hides refund. It wires
     * accept, refuse and the timeRel time picker. It also keeps the price and time views in fields
     * for OnSelectTime.
     */
    public Dialog getSTAlertDialog() {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.close_order, null);
        dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(frameLayout);

        frameLayout.findViewById(R.id.parcticeL).setVisibility(View.GONE);
        frameLayout.findViewById(R.id.sparringL).setVisibility(View.VISIBLE);
        frameLayout.findViewById(R.id.ll2).setVisibility(View.VISIBLE);
        frameLayout.findViewById(R.id.refund).setVisibility(View.GONE);

        frameLayout.findViewById(R.id.close).setOnClickListener(this);
        frameLayout.findViewById(R.id.accept_label).setOnClickListener(this);
        frameLayout.findViewById(R.id.refuse_label).setOnClickListener(this);

        frameLayout.findViewById(R.id.timeRel).setOnClickListener(this);
        frameLayout.findViewById(R.id.timeRel).setBackgroundResource(R.drawable.layout_selecter);

        TextView text = (TextView) frameLayout.findViewById(R.id.lang);
        text.setText(language);

        TextView title = (TextView) frameLayout.findViewById(R.id.title);
        title.setText(context.getString(R.string.practice_title));

        totalText = (TextView) frameLayout.findViewById(R.id.saprring_pice);
        totalText.setVisibility(View.VISIBLE);
        time = (TextView) frameLayout.findViewById(R.id.time);

        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);
        long h = minutes / 60;
        long m = minutes % 60;
        String s = "";
        if (h > 0) {
            s = h + " " + hour;
        }
        if(m>0){
            s += m + " " + minute;
        }

        time.setText(s);
        totalText.setText("$" + total_price);

        return dialog;
    }

    /**
     * Teaching variant: relabels send_label as the end-of-practice action, hides refund and pay,
     * and colours the price.
     */
    public Dialog getTAlertDialog() {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.close_order, null);
        dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(frameLayout);

        frameLayout.findViewById(R.id.close).setOnClickListener(this);
        TextView sendLabel = (TextView) frameLayout.findViewById(R.id.send_label);
        sendLabel.setBackgroundResource(R.drawable.corners_bg6);
        sendLabel.setOnClickListener(this);
        sendLabel.setText(context.getString(R.string.end_to_practice));

        frameLayout.findViewById(R.id.refund).setVisibility(View.GONE);
        frameLayout.findViewById(R.id.pay).setVisibility(View.GONE);

        TextView text = (TextView) frameLayout.findViewById(R.id.lang);
        text.setText(language);


        TextView time = (TextView) frameLayout.findViewById(R.id.time);

        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);

        long h = minutes / 60;
        long m = minutes % 60;

        String s = "";
        if (h > 0) {
            s = h+" "+hour;
        }
        if(m>0){
            s+=m+" "+minute;
        }

        time.setText(s);

        TextView pices = (TextView) frameLayout.findViewById(R.id.send_pice);
        pices.setTextColor(Color.parseColor("#C14126"));
        pices.setText("$" + total_price);

        return dialog;
    }

    /**
     * Dismisses the current dialog if one exists; any exception from dismissing is swallowed, so
     * callers can call this at any point.
     */
    public void hide() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                hide();
                break;
            case R.id.refund:
                // Looks the order up by its number, which must succeed. A refunded order opens
                // RefundActivity read-only (editFlag false, show_type 1), and any other status
                // opens it editable (true, 0).
                OrderTraining order_ = AppState.dataCenter.findOrder(order_num);

                Intent intent = new Intent(context, RefundActivity.class);
                intent.putExtra("order_sn", order_num);
                intent.putExtra("user_id", targetId);
                if (Constants.PayStatus.Refund.getValue().equals(order_.getPay_status())) {
                    intent.putExtra("editFlag", false);
                    intent.putExtra("show_type",1);
                } else {
                    intent.putExtra("editFlag", true);
                    intent.putExtra("show_type",0);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                hide();
                break;
            case R.id.timeRel:
                SelectPracticeTimeDialog selectPracticeTimeDialog = new SelectPracticeTimeDialog();
                selectPracticeTimeDialog.setSelectPracticeTimeListener(this);
                Log.i("CloseTraining","context "+context);
                // context must be a BaseActivity to supply the fragment manager; any other context
                // throws a ClassCastException here.
                selectPracticeTimeDialog.show(((BaseActivity) context).getSupportFragmentManager(), "SelectPracticeTimeDialog");
                break;
            case R.id.send_label:
                // Flag 0 sends a paid-salary request and any other flag a course-delivered
                // request; both carry the rate, total and minutes as strings.
                if (showType==0) {//学习课程
                    String LLRequestTypePaidSalary = Constants.LeanTeachType.LLRequestTypePaidSalary.getValue();
                    LeanTeachMessage paidSalaryMessage = new LeanTeachMessage(LLRequestTypePaidSalary, "", language, language_id, "" + unit_price, "" + total_price, "" + minutes, order_num, originator_user_id);
                    LeanTeachSender.send(context, paidSalaryMessage, targetId, this);
                } else {
                    String LLRequestTypeCourseDelivered = Constants.LeanTeachType.LLRequestTypeCourseDelivered.getValue();
                    LeanTeachMessage courseDeliveredMessage = new LeanTeachMessage(LLRequestTypeCourseDelivered, "", language, language_id, "" + unit_price, "" + total_price, "" + minutes, order_num, originator_user_id);
                    LeanTeachSender.send(context, courseDeliveredMessage, targetId, this);
                }
                // END_BY_PEER is then broadcast within this app's package; it is the same action
                // string that CallView.oper treats as the peer ending the call.
                Intent intent1 = new Intent();
                intent1.setAction(CallView.END_BY_PEER);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
                break;
            // Accept and refuse send the same fields as the other requests, each with its own
            // request type.
            case R.id.accept_label:
                String LLRequestTypeAcceptTeachRequest = Constants.LeanTeachType.LLRequestTypeAcceptTeachRequest.getValue();
                LeanTeachMessage acceptTeachRequest = new LeanTeachMessage(LLRequestTypeAcceptTeachRequest, "", language, language_id, "" + unit_price, "" + total_price, "" + minutes, order_num, originator_user_id);
                LeanTeachSender.send(context, acceptTeachRequest, targetId, this);
                break;
            case R.id.refuse_label:
                String LLRequestTypeRejectTeachRequest = Constants.LeanTeachType.LLRequestTypeRejectTeachRequest.getValue();
                LeanTeachMessage rejectTeachRequest = new LeanTeachMessage(LLRequestTypeRejectTeachRequest, "", language, language_id, "" + unit_price, "" + total_price, "" + minutes, order_num, originator_user_id);
                LeanTeachSender.send(context, rejectTeachRequest, targetId, this);
                break;
        }
    }

    /**
     * Picks the variant by flag and stores the result in dialog, which hide later dismisses.
     */
    public void show() {
        if (this.showType==0) {
            dialog = getAlertDialog();//学习
        }else if(1==this.showType){
            dialog = getTAlertDialog();
        }else{
            dialog = getSTAlertDialog();//陪练
        }
    }


}
