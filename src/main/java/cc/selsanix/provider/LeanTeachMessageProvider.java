/*
 * Renders a custom chat message type as a bubble in a Rong IM conversation and handles taps on it.
 * newView inflates a layout with a left (received) and a right (sent) panel and caches their views
 * in a ViewHolder. bindView chooses the panel by message direction, and initData switches on the
 * numeric type string to one of nine render methods. Rendering and taps both look up the order in
 * the shared AppState.orderTrainings cache to decide whether the operate icon shows and whether a
 * tap acts. newView must run first because it stores the Context the other methods use.
 */
package cc.selsanix.provider;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.EvaluationActivity;
import cc.selsanix.activity.RefundActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.Constants;
import cc.selsanix.component.AlertDialog;
import cc.selsanix.component.CloseTraining;
import cc.selsanix.component.MyAlerDialog;
import cc.selsanix.datacenter.model.LeanTeachMessage;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.utils.LeanTeachSender;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 学习/陪练邀请消息的显示和点击处理
 */
@ProviderTag(messageContent = LeanTeachMessage.class)
public class LeanTeachMessageProvider extends IContainerItemProvider.MessageProvider<LeanTeachMessage> {

    /**
     * Log tag for most methods; teachRequest, acceptTeachRequest and rejectTeachRequest log under
     * their own method names instead.
     */
    private final static String TAG = "LeanTeachMessage";
    /**
     * Set by newView and used by every render, dialog and intent method, so none of them work
     * before a view has been created. It holds whatever Context the last newView call received.
     */
    Context context;
    Dialog alertDialog;

    /**
     * 用于构建item 中的view控件
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        // Inflates with attachToRoot false so the list attaches the row itself. Both panels live
        // in the same layout, and bindView toggles which one shows.
        View v = LayoutInflater.from(context).inflate(R.layout.lean_teach_msg_temp, group, false);
        ViewHolder holder = new ViewHolder();
        // Left panel views are used for messages received from others (portarait 2).
        holder.left = (RelativeLayout) v.findViewById(R.id.left_rel);
        holder.left_lean_lang = (TextView) v.findViewById(R.id.left_lean_lang);
        holder.left_price_time = (TextView) v.findViewById(R.id.left_price_time);
        holder.left_buttom_label = (TextView) v.findViewById(R.id.left_buttom_label);
        holder.left_msg_logo = (ImageView) v.findViewById(R.id.left_msg_logo);
        holder.left_oper_logo = (ImageView) v.findViewById(R.id.left_oper_logo);
        holder.left_safepay = (ImageView) v.findViewById(R.id.left_safepay);


        // Right panel views are used for messages this user sent (portarait 1).
        holder.right = (RelativeLayout) v.findViewById(R.id.right_rel);
        holder.right_lean_lang = (TextView) v.findViewById(R.id.right_lean_lang);
        holder.right_price_time = (TextView) v.findViewById(R.id.right_price_time);
        holder.right_buttom_label = (TextView) v.findViewById(R.id.right_buttom_label);
        holder.right_msg_logo = (ImageView) v.findViewById(R.id.right_msg_logo);
        holder.right_oper_logo = (ImageView) v.findViewById(R.id.right_oper_logo);
        holder.right_safepay = (ImageView) v.findViewById(R.id.right_safepay);
        // The holder is stored as the view tag so bindView can fetch it from a recycled row
        // without repeating findViewById.
        v.setTag(holder);
        return v;
    }

    /**
     * The direction decides portarait (1 for SEND, 2 otherwise) and which panel is visible. Any
     * exception is caught and logged here, including a NumberFormatException from a non-numeric
     * type or minutes string. Visibility is set only after initData returns, so a failed render
     * leaves the panels as the reused view had them.
     */
    @Override
    public void bindView(View v, int position, LeanTeachMessage content, UIMessage message) {
        try {
            ViewHolder holder = (ViewHolder) v.getTag();
            // Only logs the conversation's portrait position and the content; nothing below uses
            // that value.
            Log.i(TAG, "position = " + RongContext.getInstance().getConversationProviderTag(message.getConversationType().getName()).portraitPosition() + " messageContent = " + content);

            if (message.getMessageDirection() == Message.MessageDirection.SEND) {//消息方向，自己发送的
                initData(holder, content, 1);

                holder.left.setVisibility(View.GONE);
                holder.right.setVisibility(View.VISIBLE);
            } else {//别人发送过来的
                initData(holder, content, 2);

                holder.left.setVisibility(View.VISIBLE);
                holder.right.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "bindView", e);
        }
    }

    /**
     * Parses the type string as an int and dispatches on it: 0 to 8 each select one render method.
     * Any other number renders nothing, so a reused row keeps the text and icons of its previous
     * message. For example, type "3" calls teachRequest, which also overwrites the content's total
     * price. parseInt throws on null or non-numeric input, and bindView catches that.
     */
    private void initData(ViewHolder holder, LeanTeachMessage content, int portarait) {

        int type = Integer.parseInt(content.getType());
        Log.i(TAG, "type = " + type);
        switch (type) {
            case 0:
                start(holder, content, portarait);
                break;
            case 1:
                acceptLearnRequest(holder, content, portarait);
                break;
            case 2:
                rejectLearnRequest(holder, content, portarait);
                break;
            case 3:
                teachRequest(holder, content, portarait);
                break;
            case 4:
                acceptTeachRequest(holder, content, portarait);
                break;
            case 5:
                rejectTeachRequest(holder, content, portarait);
                break;
            case 6:
                requestTypeCourseDelivered(holder, content, portarait);
                break;
            case 7:
                requestTypePaidSalary(holder, content, portarait);
                break;
            case 8:
                requestTypeRefund(holder, content, portarait);
                break;
            default:
                break;
        }

    }

    /**
     * Renders the learn invitation. The duration comes from the minutes string: 90 gives hh 1 and
     * mm 30, so time is "1 " plus the hour string followed directly by "30 " plus the minute
     * string, with no separator between the parts. 60 gives only the hour part, and 0 gives an
     * empty string, so the price line ends in "/". The same block appears in every other render
     * method except teachRequest.
     */
    private void start(ViewHolder holder, LeanTeachMessage content, int portarait) {
        Log.i(TAG, "start portarait = " + portarait);
        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);
        String time = "";
        long allmin = Long.parseLong(content.getMinutes());
        long hh = allmin / 60;
        long mm = allmin % 60;
        if (hh > 0) {
            time += hh + " " + hour;
        }
        if (mm > 0) {
            time += mm + " " + minute;
        }

        // 只有未处理的邀请才允许处理
        OrderTraining training = AppState.orderTrainings.getOrderTraining(content.getOrder_num());
        // The operate icon shows when the order is not cached or its status equals the Untreated
        // value. onItemClick applies the same test, so the icon and the tap response agree.
        boolean allowHandle = training == null || Constants.OrderStatus.Untreated.getValue().equals(training.getOrder_status());

        // portarait 1 fills the right panel; anything else fills the left. Each branch sets all
        // seven views of its panel, so a recycled row keeps nothing from its last message.
        if (portarait == 1) {
            holder.right.setBackgroundResource(R.mipmap.sendmsg_c);
            holder.right_buttom_label.setText(context.getString(R.string.practice_title));

            holder.right_lean_lang.setText(content.getLanguage());
            holder.right_msg_logo.setImageResource(R.mipmap.icon_learninvite);
            if (allowHandle){
                holder.right_oper_logo.setVisibility(View.VISIBLE);
            } else {
                holder.right_oper_logo.setVisibility(View.GONE);
            }
            holder.right_safepay.setVisibility(View.VISIBLE);
            // The price line is "$", the total price string as received, "/" and the duration.
            // With total "20" and 90 minutes this reads "$20/1 " followed by the hour string, "30
            // " and the minute string.
            holder.right_price_time.setText("$" + content.getTotal_price() + "/" + time);
        } else {
            holder.left.setBackgroundResource(R.mipmap.recievemsg_c);
            holder.left_buttom_label.setText(context.getString(R.string.practice_title));

            holder.left_lean_lang.setText(content.getLanguage());
            holder.left_msg_logo.setImageResource(R.mipmap.icon_learninvite);
            if (allowHandle){
                holder.left_oper_logo.setVisibility(View.VISIBLE);
            } else {
                holder.left_oper_logo.setVisibility(View.GONE);
            }
            holder.left_safepay.setVisibility(View.VISIBLE);
            holder.left_price_time.setText("$" + content.getTotal_price() + "/" + time);

        }

    }

    /**
     * Renders an accepted learn request with the practice styling. The operate icon is always
     * hidden. The text differs by side: accept_request_receive when sent and accept_request when
     * received.
     */
    private void acceptLearnRequest(ViewHolder holder, LeanTeachMessage content, int portarait) {
        Log.i(TAG, "acceptLearnRequest portarait = " + portarait);
        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);
        String time = "";
        long allmin = Long.parseLong(content.getMinutes());
        long hh = allmin / 60;
        long mm = allmin % 60;
        if (hh > 0) {
            time += hh + " " + hour;
        }
        if (mm > 0) {
            time += mm + " " + minute;
        }


        if (portarait == 1) {
            holder.right.setBackgroundResource(R.mipmap.sendmsg_c);
            holder.right_buttom_label.setText(context.getString(R.string.practice_title));

            holder.right_lean_lang.setText(context.getString(R.string.accept_request_receive));
            holder.right_msg_logo.setImageResource(R.mipmap.icon_receive);
            holder.right_oper_logo.setVisibility(View.GONE);
            holder.right_safepay.setVisibility(View.VISIBLE);
            holder.right_price_time.setText("$" + content.getTotal_price() + "/" + time);
        } else {
            holder.left.setBackgroundResource(R.mipmap.recievemsg_c);
            holder.left_buttom_label.setText(context.getString(R.string.practice_title));

            holder.left_lean_lang.setText(context.getString(R.string.accept_request));
            holder.left_msg_logo.setImageResource(R.mipmap.icon_receive);
            holder.left_oper_logo.setVisibility(View.GONE);
            holder.left_safepay.setVisibility(View.VISIBLE);
            holder.left_price_time.setText("$" + content.getTotal_price() + "/" + time);

        }

    }

    /**
     * Renders a rejected learn request with the same layout as an accepted one. It uses the reject
     * strings and the non-receive icon, and the operate icon stays hidden.
     */
    private void rejectLearnRequest(ViewHolder holder, LeanTeachMessage content, int portarait) {
        Log.i(TAG, "rejectLearnRequest portarait = " + portarait);
        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);
        String time = "";
        long allmin = Long.parseLong(content.getMinutes());
        long hh = allmin / 60;
        long mm = allmin % 60;
        if (hh > 0) {
            time += hh + " " + hour;
        }
        if (mm > 0) {
            time += mm + " " + minute;
        }


        if (portarait == 1) {
            holder.right.setBackgroundResource(R.mipmap.sendmsg_c);
            holder.right_buttom_label.setText(context.getString(R.string.practice_title));

            holder.right_lean_lang.setText(context.getString(R.string.reject_request_receive));
            holder.right_msg_logo.setImageResource(R.mipmap.icon_non_receive);
            holder.right_oper_logo.setVisibility(View.GONE);
            holder.right_safepay.setVisibility(View.VISIBLE);
            holder.right_price_time.setText("$" + content.getTotal_price() + "/" + time);
        } else {
            holder.left.setBackgroundResource(R.mipmap.recievemsg_c);
            holder.left_buttom_label.setText(context.getString(R.string.practice_title));

            holder.left_lean_lang.setText(context.getString(R.string.reject_request));
            holder.left_msg_logo.setImageResource(R.mipmap.icon_non_receive);
            holder.left_oper_logo.setVisibility(View.GONE);
            holder.left_safepay.setVisibility(View.VISIBLE);
            holder.left_price_time.setText("$" + content.getTotal_price() + "/" + time);

        }

    }

    /**
     * Renders a teach invitation with a fixed 30-minute duration instead of the message's minutes,
     * so hh is 0 and time is "30 " plus the minute string. The total price is half the unit price:
     * unit price "20" gives 10.0, stored as "10.0". parseFloat throws on a null or non-numeric
     * unit price.
     */
    private void teachRequest(ViewHolder holder, LeanTeachMessage content, int portarait) {
        Log.i("teachRequest", "start portarait = " + portarait);

        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);
        long allmin = 30;
        long hh = allmin / 60;
        long mm = allmin % 60;
        float total_price = Float.parseFloat(content.getUnit_price()) / 2;

        String time = "";
        if (hh > 0) {
            time += hh + " " + hour;
        }
        if (mm > 0) {
            time += mm + " " + minute;
        }
        // Writes the computed price back into the message content, replacing any total price it
        // carried. The teach-request tap path later parses this value for CloseTraining, so the
        // tap depends on this content object having been rendered.
        content.setTotal_price(total_price + "");
        // 只有未处理的邀请才允许处理
        OrderTraining training = AppState.orderTrainings.getOrderTraining(content.getOrder_num());
        // Uses the same Untreated check as the learn invitation. The icon is hidden once the
        // cached order has any other status.
        boolean allowHandle = training == null || Constants.OrderStatus.Untreated.getValue().equals(training.getOrder_status());

        if (portarait == 1) {
            // Teach messages use the _p bubble backgrounds and the sparring title, while learn
            // messages use _c and the practice title.
            holder.right.setBackgroundResource(R.mipmap.sendmsg_p);
            holder.right_buttom_label.setText(context.getString(R.string.sparring_title));

            holder.right_lean_lang.setText(content.getLanguage());
            holder.right_msg_logo.setImageResource(R.mipmap.icon_teachinvite);

            if (allowHandle){
                holder.right_oper_logo.setVisibility(View.VISIBLE);
            } else {
                holder.right_oper_logo.setVisibility(View.GONE);
            }
            holder.right_safepay.setVisibility(View.VISIBLE);
            holder.right_price_time.setText("$" + content.getTotal_price() + "/" + time);
        } else {
            holder.left.setBackgroundResource(R.mipmap.recievemsg_p);
            holder.left_buttom_label.setText(context.getString(R.string.sparring_title));

            holder.left_lean_lang.setText(content.getLanguage());
            holder.left_msg_logo.setImageResource(R.mipmap.icon_teachinvite);
            if (allowHandle){
                holder.left_oper_logo.setVisibility(View.VISIBLE);
            } else {
                holder.left_oper_logo.setVisibility(View.GONE);
            }
            holder.left_safepay.setVisibility(View.VISIBLE);
            holder.left_price_time.setText("$" + content.getTotal_price() + "/" + time);

        }

    }

    /**
     * Renders an accepted teach request with sparring styling. Both sides show
     * accept_teach_request text, the operate icon is hidden, and the duration comes from the
     * message's minutes.
     */
    private void acceptTeachRequest(ViewHolder holder, LeanTeachMessage content, int portarait) {
        Log.i("acceptTeachRequest", "start portarait = " + portarait);
        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);
        String time = "";
        long allmin = Long.parseLong(content.getMinutes());
        long hh = allmin / 60;
        long mm = allmin % 60;
        if (hh > 0) {
            time += hh + " " + hour;
        }
        if (mm > 0) {
            time += mm + " " + minute;
        }


        if (portarait == 1) {
            holder.right.setBackgroundResource(R.mipmap.sendmsg_p);
            holder.right_buttom_label.setText(context.getString(R.string.sparring_title));

            holder.right_lean_lang.setText(context.getString(R.string.accept_teach_request));
            holder.right_msg_logo.setImageResource(R.mipmap.icon_receive);
            holder.right_oper_logo.setVisibility(View.GONE);
            holder.right_safepay.setVisibility(View.VISIBLE);
            holder.right_price_time.setText("$" + content.getTotal_price() + "/" + time);
        } else {
            holder.left.setBackgroundResource(R.mipmap.recievemsg_p);
            holder.left_buttom_label.setText(context.getString(R.string.sparring_title));

            holder.left_lean_lang.setText(context.getString(R.string.accept_teach_request));
            holder.left_msg_logo.setImageResource(R.mipmap.icon_receive);
            holder.left_oper_logo.setVisibility(View.GONE);
            holder.left_safepay.setVisibility(View.VISIBLE);
            holder.left_price_time.setText("$" + content.getTotal_price() + "/" + time);

        }
    }

    /**
     * Renders a rejected teach request like acceptTeachRequest, but with reject_teach_request text
     * and the non-receive icon.
     */
    private void rejectTeachRequest(ViewHolder holder, LeanTeachMessage content, int portarait) {
        Log.i("rejectTeachRequest", "start portarait = " + portarait);

        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);
        String time = "";
        long allmin = Long.parseLong(content.getMinutes());
        long hh = allmin / 60;
        long mm = allmin % 60;
        if (hh > 0) {
            time += hh + " " + hour;
        }
        if (mm > 0) {
            time += mm + " " + minute;
        }

        if (portarait == 1) {
            holder.right.setBackgroundResource(R.mipmap.sendmsg_p);
            holder.right_buttom_label.setText(context.getString(R.string.sparring_title));

            holder.right_lean_lang.setText(context.getString(R.string.reject_teach_request));
            holder.right_msg_logo.setImageResource(R.mipmap.icon_non_receive);
            holder.right_oper_logo.setVisibility(View.GONE);
            holder.right_safepay.setVisibility(View.VISIBLE);
            holder.right_price_time.setText("$" + content.getTotal_price() + "/" + time);
        } else {
            holder.left.setBackgroundResource(R.mipmap.recievemsg_p);
            holder.left_buttom_label.setText(context.getString(R.string.sparring_title));

            holder.left_lean_lang.setText(context.getString(R.string.reject_teach_request));
            holder.left_msg_logo.setImageResource(R.mipmap.icon_non_receive);
            holder.left_oper_logo.setVisibility(View.GONE);
            holder.left_safepay.setVisibility(View.VISIBLE);
            holder.left_price_time.setText("$" + content.getTotal_price() + "/" + time);

        }
    }

    /**
     * Renders a course-delivered message with the _e backgrounds and the practice_to_end label.
     * The operate icon can appear only on the received side, and only while the order is uncached
     * or its finish status is not "1". The sent side always hides it.
     */
    private void requestTypeCourseDelivered(ViewHolder holder, LeanTeachMessage content, int portarait) {
        Log.i(TAG, "requestTypeCourseDelivered portarait = " + portarait);
        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);
        String time = "";
        long allmin = Long.parseLong(content.getMinutes());
        long hh = allmin / 60;
        long mm = allmin % 60;
        if (hh > 0) {
            time += hh + " " + hour;
        }
        if (mm > 0) {
            time += mm + " " + minute;
        }

        OrderTraining training = AppState.orderTrainings.getOrderTraining(content.getOrder_num());
        // Mirrors the finish-status check in onItemClick, which ignores taps once the status is
        // "1".
        boolean allowHandle = training == null || !"1".equals(training.getFinish_status());

        if (portarait == 1) {
            holder.right_buttom_label.setText(context.getString(R.string.practice_to_end));

            holder.right_lean_lang.setText(context.getString(R.string.course_delivered));
            holder.right_msg_logo.setImageResource(R.mipmap.icon_exitclass);
            holder.right_oper_logo.setVisibility(View.GONE);
            holder.right_safepay.setVisibility(View.VISIBLE);
            holder.right_price_time.setText("$" + content.getTotal_price() + "/" + time);
            holder.right.setBackgroundResource(R.mipmap.sendmsg_e);
        } else {
            holder.left.setBackgroundResource(R.mipmap.recievemsg_e);
            holder.left_buttom_label.setText(context.getString(R.string.practice_to_end));

            holder.left_lean_lang.setText(context.getString(R.string.course_delivered));
            holder.left_msg_logo.setImageResource(R.mipmap.icon_exitclass);
            if (allowHandle){
                holder.left_oper_logo.setVisibility(View.VISIBLE);
            } else {
                holder.left_oper_logo.setVisibility(View.GONE);
            }
            holder.left_safepay.setVisibility(View.VISIBLE);
            holder.left_price_time.setText("$" + content.getTotal_price() + "/" + time);
        }

    }

    /**
     * Renders a paid-salary message. The operate icon is always visible on both sides with no
     * order-state check. This matches onItemClick, which opens the evaluation screen whenever this
     * type is tapped.
     */
    private void requestTypePaidSalary(ViewHolder holder, LeanTeachMessage content, int portarait) {
        Log.i(TAG, "requestTypePaidSalary portarait = " + portarait);
        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);
        String time = "";
        long allmin = Long.parseLong(content.getMinutes());
        long hh = allmin / 60;
        long mm = allmin % 60;
        if (hh > 0) {
            time += hh + " " + hour;
        }
        if (mm > 0) {
            time += mm + " " + minute;
        }


        if (portarait == 1) {
            holder.right_buttom_label.setText(context.getString(R.string.practice_to_end));

            holder.right_lean_lang.setText(context.getString(R.string.paid_salary));
            holder.right_msg_logo.setImageResource(R.mipmap.icon_exitclass);
            holder.right_oper_logo.setVisibility(View.VISIBLE);
            holder.right_safepay.setVisibility(View.VISIBLE);
            holder.right_price_time.setText("$" + content.getTotal_price() + "/" + time);
            holder.right.setBackgroundResource(R.mipmap.sendmsg_e);
        } else {
            holder.left.setBackgroundResource(R.mipmap.recievemsg_e);
            holder.left_buttom_label.setText(context.getString(R.string.practice_to_end));

            holder.left_lean_lang.setText(context.getString(R.string.paid_salary));
            holder.left_msg_logo.setImageResource(R.mipmap.icon_exitclass);
            holder.left_oper_logo.setVisibility(View.VISIBLE);
            holder.left_safepay.setVisibility(View.VISIBLE);
            holder.left_price_time.setText("$" + content.getTotal_price() + "/" + time);

        }

    }

    /**
     * Renders a refund message. The operate icon shows on the received side and is hidden on the
     * sent side, although a tap on either side opens the refund screen.
     */
    private void requestTypeRefund(ViewHolder holder, LeanTeachMessage content, int portarait) {
        Log.i(TAG, "requestTypeRefund portarait = " + portarait);
        String hour = context.getString(R.string.hour);
        String minute = context.getString(R.string.minute);
        String time = "";
        long allmin = Long.parseLong(content.getMinutes());
        long hh = allmin / 60;
        long mm = allmin % 60;
        if (hh > 0) {
            time += hh + " " + hour;
        }
        if (mm > 0) {
            time += mm + " " + minute;
        }


        if (portarait == 1) {
            holder.right_buttom_label.setText(context.getString(R.string.practice_to_end));

            holder.right_lean_lang.setText(context.getString(R.string.refund));
            holder.right_msg_logo.setImageResource(R.mipmap.icon_exitclass);
            holder.right_oper_logo.setVisibility(View.GONE);
            holder.right_safepay.setVisibility(View.VISIBLE);
            holder.right_price_time.setText("$" + content.getTotal_price() + "/" + time);
            holder.right.setBackgroundResource(R.mipmap.sendmsg_e);
        } else {
            holder.left.setBackgroundResource(R.mipmap.recievemsg_e);
            holder.left_buttom_label.setText(context.getString(R.string.practice_to_end));

            holder.left_lean_lang.setText(context.getString(R.string.refund));
            holder.left_msg_logo.setImageResource(R.mipmap.icon_exitclass);
            holder.left_oper_logo.setVisibility(View.VISIBLE);
            holder.left_safepay.setVisibility(View.VISIBLE);
            holder.left_price_time.setText("$" + content.getTotal_price() + "/" + time);

        }

    }

    /**
     * Returns null, so this provider supplies no summary text for the message.
     */
    @Override
    public Spannable getContentSummary(LeanTeachMessage data) {
        return null;
    }

    /**
     * 进入会话后，点击item的处理事件
     */
    @Override
    public void onItemClick(View view, int i, LeanTeachMessage content, UIMessage message) {
        // Looks up the order once; null means the cache has no entry, and the branches below treat
        // that as still actionable. The type is compared as a string against the LeanTeachType
        // values. A type matching none of the five branches does nothing.
        OrderTraining training = AppState.orderTrainings.getOrderTraining(content.getOrder_num());
        if (Constants.LeanTeachType.LLRequestTypeLearnRequest.getValue().equals(content.getType())) {
            Log.i(TAG, "getTargetId = " + message.getTargetId() + " sendId " + message.getSenderUserId() + "direction " + message.getMessageDirection());
            // A learn request is actionable only while the order is uncached or Untreated.
            // Otherwise the tap is ignored, matching the operate icon that start hides.
            if ((training!=null && !Constants.OrderStatus.Untreated.getValue().equals(training.getOrder_status()))) {
                // 只有未处理的邀请才允许处理
                return;
            }
            LearnRequest(content, message);
        } else if (Constants.LeanTeachType.LLRequestTypeCourseDelivered.getValue().equals(content.getType())) {
            Log.i(TAG, "getTargetId = " + message.getTargetId() + " sendId " + message.getSenderUserId() + "direction " + message.getMessageDirection());
            // Course-delivered taps stop once the finish status is "1". Unlike the render, a
            // sender's tap still reaches courseDelivered, which acts only on received messages.
            if (training!=null && "1".equals(training.getFinish_status())) {
                return;
            }
            courseDelivered(content, message);
        } else if (Constants.LeanTeachType.LLRequestTypeTeachRequest.getValue().equals(content.getType())) {
            if (training!=null && !Constants.OrderStatus.Untreated.getValue().equals(training.getOrder_status())) {
                // 只有未处理的邀请才允许处理
                return;
            }
            // Calls the two-parameter dialog overload of teachRequest, not the render method of
            // the same name.
            teachRequest(content, message);
        } else if (Constants.LeanTeachType.LLRequestTypePaidSalary.getValue().equals(content.getType())) {

            // Paid-salary and refund taps are not gated on the cached order state.
            evaluation(content, message);
        } else if (Constants.LeanTeachType.LLRequestTypeRefund.getValue().equals(content.getType())) {

            refund(content, message);
        }

    }


    /**
     * 处理陪练邀请请求
     * @param content 自定义消息体
     * @param msg 会话界面的消息
     */
    private void teachRequest(final LeanTeachMessage content, final Message msg) {

        // The receiver gets a CloseTraining dialog in mode 2, built from the content's language,
        // total price and minutes plus the sender and originator ids. The price parsed here is the
        // one written by the render method. Both parse calls throw on null or non-numeric strings,
        // and nothing in this method catches that.
        if (msg.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            new CloseTraining(context, 2, "", content.getLanguage(),content.getLanguage_id(), Float.parseFloat(content.getTotal_price()), Long.parseLong(content.getMinutes()),content.getOrder_num(),msg.getSenderUserId(),content.getOriginator_user_id()).show();

        } else {    //是自己发送的消息，弹框是否撤销
            // Asks the sender whether to withdraw. Only confirm acts, and it calls
            // cancelLearnRequest for this teach message too; the cancel callback is empty.
            String title = context.getString(R.string.alert_dialog_title);
            String message = context.getString(R.string.cancel_receive);
            MyAlerDialog alertDialog = new MyAlerDialog(context, title, message);
            alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                @Override
                public void cancel() {

                }

                @Override
                public void confirm() {
                    //撤销请求
                    LeanTeachSender.cancelLearnRequest(context,content,msg);

                }
            });
            alertDialog.setText_confirm(context.getString(R.string.r_cancel));
            alertDialog.setText_cancel(context.getString(R.string.no_r_cancel));
            // Shows the dialog through getAlertDialog2 after the button texts are set. The
            // receiving branch of LearnRequest uses getAlertDialog and sets no texts.
            alertDialog.getAlertDialog2();
        }
    }

    /**
     *处理学习请求请求
     * @param content 自定义消息体
     * @param msg 会话界面的消息
     */
    private void LearnRequest(final LeanTeachMessage content, final Message msg) {

        // For a received learn request, confirm calls acceptLearnRequest and cancel calls
        // rejectLearnRequest on LeanTeachSender, each with this content and message.
        if (msg.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            String title = context.getString(R.string.alert_dialog_title);
            String message = context.getString(R.string.sparring_receive);
            MyAlerDialog alertDialog = new MyAlerDialog(context, title, message);
            alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                @Override
                public void cancel() {

                    LeanTeachSender.rejectLearnRequest(context,content,msg);

                }

                @Override
                public void confirm() {
                    LeanTeachSender.acceptLearnRequest(context,content,msg);
                }
            });
            alertDialog.getAlertDialog();
        } else {    //是自己发送的消息，弹框是否撤销
            // Shows the same withdraw dialog as the sender branch of teachRequest, but here
            // exceptions while building or showing it are caught and logged.
            try {
                String title = context.getString(R.string.alert_dialog_title);
                String message = context.getString(R.string.cancel_receive);
                final MyAlerDialog alertDialog = new MyAlerDialog(context, title, message);
                alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm() {
                        //撤销请求
                        LeanTeachSender.cancelLearnRequest(context,content,msg);

                    }
                });
                alertDialog.setText_confirm(context.getString(R.string.r_cancel));
                alertDialog.setText_cancel(context.getString(R.string.no_r_cancel));
                alertDialog.getAlertDialog2();
            }catch (Exception e){
                Log.e(TAG,"LearnRequest",e);
            }
        }
    }

    /**
     * 关闭课程
     */
    private void courseDelivered(final LeanTeachMessage content, final Message msg) {

        // Only the receiver of a course-delivered message gets the CloseTraining dialog, in mode
        // 0; a tap on one's own message does nothing.
        if (msg.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            new CloseTraining(context, 0, "", content.getLanguage(),content.getLanguage_id(), Float.parseFloat(content.getTotal_price()), Long.parseLong(content.getMinutes()),content.getOrder_num(),msg.getSenderUserId(),content.getOriginator_user_id()).show();

        }
    }

    /**
     * 转跳消息中的评价
     */
    private void evaluation(final LeanTeachMessage content, Message msg) {

        // Opens EvaluationActivity for the other party of the order. If the current user is the
        // teacher, show_type is "student" with the student's id; otherwise it is "teach" with the
        // teacher's id. editFlag false is added only when is_comment is "2" or "3" for the
        // teacher, or "1" or "3" for the other side; otherwise the extra is absent. An uncached
        // order opens nothing. Any exception is logged, such as one from a null teacher id
        // reaching equals.
        try {
            OrderTraining orderTraining = AppState.orderTrainings.getOrderTraining(content.getOrder_num());

            Intent intentRefund = null;
            if (orderTraining != null) {

                String userId = AppState.currentUser.getUser_id();

                if (orderTraining.getTeacher_user_id().equals(userId)) {
                    if ("2".equals(orderTraining.getIs_comment()) || "3".equals(orderTraining.getIs_comment())) {
                        intentRefund = new Intent(context, EvaluationActivity.class);
                        intentRefund.putExtra("show_type", "student");
                        intentRefund.putExtra("order_sn", content.getOrder_num());
                        intentRefund.putExtra("user_id", orderTraining.getStudent_user_id());
                        intentRefund.putExtra("editFlag", false);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an EvaluationActivity already in the task
                        // has the activities above it cleared instead of a new copy being stacked.
                        intentRefund.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intentRefund);
                    } else {
                        intentRefund = new Intent(context, EvaluationActivity.class);
                        intentRefund.putExtra("show_type", "student");
                        intentRefund.putExtra("order_sn", content.getOrder_num());
                        intentRefund.putExtra("user_id", orderTraining.getStudent_user_id());
                        intentRefund.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intentRefund);
                    }

                } else {
                    if ("1".equals(orderTraining.getIs_comment()) || "3".equals(orderTraining.getIs_comment())) {
                        intentRefund = new Intent(context, EvaluationActivity.class);
                        intentRefund.putExtra("show_type", "teach");
                        intentRefund.putExtra("order_sn", content.getOrder_num());
                        intentRefund.putExtra("user_id", orderTraining.getTeacher_user_id());
                        intentRefund.putExtra("editFlag", false);
                        intentRefund.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intentRefund);
                    } else {
                        intentRefund = new Intent(context, EvaluationActivity.class);
                        intentRefund.putExtra("show_type", "teach");
                        intentRefund.putExtra("order_sn", content.getOrder_num());
                        intentRefund.putExtra("user_id", orderTraining.getTeacher_user_id());
                        intentRefund.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intentRefund);
                    }

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "evaluation" ,e);
        }
    }

    /**
     * Opens RefundActivity with editFlag false for either direction. user_id is the sender for a
     * received message and the conversation target for a sent one. show_type is an int here (2 for
     * received, 1 for sent), unlike the string show_type that evaluation passes.
     */
    private void refund(final LeanTeachMessage content, final Message msg) {

        Intent intentRefund;
        if (msg.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            intentRefund = new Intent(context, RefundActivity.class);
            intentRefund.putExtra("order_sn", content.getOrder_num());

            intentRefund.putExtra("user_id", msg.getSenderUserId());
            intentRefund.putExtra("editFlag", false);
            intentRefund.putExtra("show_type", 2);
            intentRefund.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentRefund);
        } else {    //是自己发送的消息
            intentRefund = new Intent(context, RefundActivity.class);
            intentRefund.putExtra("order_sn", content.getOrder_num());

            intentRefund.putExtra("user_id", msg.getTargetId());
            intentRefund.putExtra("editFlag", false);
            intentRefund.putExtra("show_type", 1);
            intentRefund.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentRefund);
        }
    }

    /**
     * Long presses do nothing for this message type.
     */
    @Override
    public void onItemLongClick(View view, int i, LeanTeachMessage content, UIMessage message) {
    }

    /**
     * 会话列表中的每个item中的view缓存
     */
    class ViewHolder {
        /**
         * Left panel and its views, shown for received messages.
         */
        public RelativeLayout left;
        public TextView left_lean_lang;
        public TextView left_price_time;
        public TextView left_buttom_label;
        public ImageView left_msg_logo;
        public ImageView left_oper_logo;
        public ImageView left_safepay;

        /**
         * Right panel and its views, shown for sent messages. Each render method writes only the
         * panel for its side, and bindView hides the other.
         */
        public RelativeLayout right;
        public TextView right_lean_lang;
        public TextView right_price_time;
        public TextView right_buttom_label;
        public ImageView right_msg_logo;
        public ImageView right_oper_logo;
        public ImageView right_safepay;

    }
}
