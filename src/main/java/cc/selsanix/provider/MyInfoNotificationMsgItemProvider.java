/*
 * Displays MyInformationNotificationMessage items as centered text without a portrait. bindView
 * reads the JSON in the message's extra field and maps its "operation" value to a fixed string:
 * start, refund, call end, class end, friend add and order timeout each get their own text. Call
 * end also shows the duration as HH:MM:SS via formatDuring. An empty extra, an unknown operation
 * or any parse failure falls back to the message's own text. getContentSummary returns that text
 * for the conversation list. A long press opens a one-item dialog, titled with the sender or
 * public service name, whose only choice deletes the message.
 */
package cc.selsanix.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.common.Constants;
import cc.selsanix.datacenter.model.MyInformationNotificationMessage;
import cc.selsanix.utils.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

@ProviderTag(messageContent = MyInformationNotificationMessage.class,showPortrait = false,centerInHorizontal=true,showSummaryWithName =false,showWarning=false,showProgress=false)
public class MyInfoNotificationMsgItemProvider extends IContainerItemProvider.MessageProvider<MyInformationNotificationMessage> {

    /**
     * Holds the text view so bindView avoids a lookup on every bind.
     */
    class ViewHolder {
        TextView contentTextView;
    }

    //此处是 item 中的内容
    @Override
    public View newView(Context context, ViewGroup group) {

        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        View result = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);
        ViewHolder holder = new ViewHolder();
        holder.contentTextView = (TextView) result.findViewById(R.id.rc_msg);
        result.setTag(holder);

        return result;
    }
    //在此方法内，更改界面控件显示的内容
    @Override
    public void bindView(View v, int position, MyInformationNotificationMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (content != null) {
            // With no extra JSON the raw message text is shown unchanged.
            if (StringUtil.isEmpty(content.getExtra())) {
                holder.contentTextView.setText(content.getMessage());
            } else {
                try {
                    JSONObject object = new JSONObject(content.getExtra());
                    // "operation" is read again in each branch. If it is missing, getString throws
                    // and the catch below shows the raw message.
                    if (Constants.NofifiOper.START_CLASS.getValue().equals(object.getString("operation"))){
                        // The start text is parsed as HTML, so markup in that string resource is
                        // rendered.
                        Spanned spanned = Html.fromHtml(RongContext.getInstance().getString(R.string.start_order));
                        holder.contentTextView.setText(spanned);
                    }else if (Constants.NofifiOper.REFUND_SUCCEEDED.getValue().equals(object.getString("operation"))){
                        // Received and sent refund notices use different strings.
                        if(message.getMessageDirection()== Message.MessageDirection.RECEIVE){
                            holder.contentTextView.setText(RongContext.getInstance().getString(R.string.pay_end));
                        }else{
                            holder.contentTextView.setText(RongContext.getInstance().getString(R.string.pay_end_t));
                        }
                    }else if (Constants.NofifiOper.CALL_END.getValue().equals(object.getString("operation"))){
                        Log.i("MyInfoNotification","time "+object.get("time"));
                        // The value is taken as seconds and truncated. For example, 3725.9 becomes
                        // 3725, which becomes 3725000 ms and is shown as "01:02:05".
                        Double time = object.getDouble("time");
                        long during = (long)time.doubleValue();
                        holder.contentTextView.setText(RongContext.getInstance().getString(R.string.call_time)+" "+formatDuring(during*1000));
                    }else if (Constants.NofifiOper.END_CLASS.getValue().equals(object.getString("operation"))){
                        holder.contentTextView.setText(RongContext.getInstance().getString(R.string.start_end));
                    }else if (Constants.NofifiOper.ADD_FRIEND.getValue().equals(object.getString("operation"))){
                        holder.contentTextView.setText(RongContext.getInstance().getString(R.string.add_friend_tip));
                    }else if (Constants.NofifiOper.ORDER_TIMEOUT.getValue().equals(object.getString("operation"))){
                        holder.contentTextView.setText(RongContext.getInstance().getString(R.string.order_out_time));
                    }else{
                        holder.contentTextView.setText(content.getMessage());
                    }

                } catch (Exception e) {
                    Log.e("MyInfoNotification","bindView",e);
                    holder.contentTextView.setText(content.getMessage());
                }
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. Hours are taken modulo one day, so
     * 90000 s (25 h) is shown as "01:00:00".
     */
    private String formatDuring(long mss) {
        String time = "";
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        // Each part is zero-padded to two digits only when it is below 10.
        if (hours<10){
            time+=""+"0";
        }
        time += hours+":";
        if (minutes<10) time+="0";
        time += minutes+":";
        if (seconds<10) time+="0";
        time += seconds;
        Log.i("MyInfoNotification",time);
        return time;
    }

    @Override
    public Spannable getContentSummary(MyInformationNotificationMessage data) {

        // A null message or empty text gives no summary.
        if (data == null || TextUtils.isEmpty(data.getMessage())) {
            return null;
        }
        return new SpannableString(data.getMessage());
    }

    @Override
    public void onItemClick(View view, int position, MyInformationNotificationMessage content, UIMessage message) {
        if(!StringUtil.isEmpty(content.getExtra())){
        }

    }

    @Override
    public void onItemLongClick(View view, int i, MyInformationNotificationMessage deUnknownMessage, final UIMessage uiMessage) {
        String name = null;
        // The title comes from the user cache for ordinary conversations and from the public
        // service cache for both public service types. A cache miss leaves the title null.
        if (!uiMessage.getConversationType().getName().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName()) && !uiMessage.getConversationType().getName().equals(Conversation.ConversationType.PUBLIC_SERVICE.getName())) {
            UserInfo cache = RongContext.getInstance().getUserInfoCache().get(uiMessage.getSenderUserId());
            if (cache != null) {
                name = cache.getName();
            }
        }else {
            ConversationKey key = ConversationKey.obtain(uiMessage.getTargetId(), uiMessage.getConversationType());
            PublicServiceProfile cache = RongContext.getInstance().getPublicServiceInfoCache().get(key.getKey());
            if (cache != null) {
                name = cache.getName();
            }
        }
        // The dialog has a single item, so index 0 is the delete action.
        ArraysDialogFragment.newInstance(name, new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)}).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Deletes by message id with no result callback.
                    RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{uiMessage.getMessageId()}, null);
                }
            }
        }).show(((FragmentActivity)view.getContext()).getSupportFragmentManager());
    }
}
