package cc.selsanix.utils;

import android.content.Context;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.common.Constants;
import cc.selsanix.component.CloseTraining;
import cc.selsanix.datacenter.model.LeanTeachMessage;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.net.handler.ScreenResponseHandler;
import cc.selsanix.net.http.client.HttpClient;

import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * The practice messages of the older chat: a session's end (salary paid, course delivered),
 * answers to a request (accept, reject) and withdrawing one's own request. Each first moves the
 * order on the server (POST ORDER_TRAINING/{order_sn} with the message type, or "cancel", and its
 * minutes and total price, which an acceptance may have changed) and
 * keeps the order as it then is (the chat shows it again); the message follows.
 */
public class LeanTeachSender {

    /**
     * Sends message to targetId; the dialog closes once it is sent, a failure is told by a toast.
     */
    public static void send(Context context, LeanTeachMessage message, String targetId, final CloseTraining dialog) {
        send(context, message, targetId, new Runnable() {
            @Override
            public void run() {
                if (dialog != null) dialog.hide();
            }
        });
    }

    /**
     * Sends message to targetId; sent runs once it is sent, a failure is told by a toast.
     */
    public static void send(final Context context, final LeanTeachMessage message, final String targetId, final Runnable sent) {
        RequestParams params = new RequestParams();
        params.put("minutes", message.getMinutes());
        params.put("total_price", message.getTotal_price());
        update(context, message.getOrder_num(), message.getType(), params, new Runnable() {
            @Override
            public void run() {
                MessageSender.send(targetId, message, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                        PopHint.showShortBottom(context, context.getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(Integer messageId) {
                        sent.run();
                        refresh();
                    }
                });
            }
        });
    }

    /**
     * Answers the learn request msg (carrying content) with an acceptance to its sender.
     */
    public static void acceptLearnRequest(Context context, LeanTeachMessage content, Message msg) {
        answer(context, content, msg, Constants.LeanTeachType.LLRequestTypeAcceptLearnRequest);
    }

    public static void rejectLearnRequest(Context context, LeanTeachMessage content, Message msg) {
        answer(context, content, msg, Constants.LeanTeachType.LLRequestTypeRejectLearnRequest);
    }

    private static void answer(Context context, LeanTeachMessage content, Message msg, Constants.LeanTeachType type) {
        send(context, new LeanTeachMessage(type.getValue(), content.getTitle(), content.getLanguage(), content.getLanguage_id(),
                content.getUnit_price(), content.getTotal_price(), content.getMinutes(), content.getOrder_num(),
                content.getOriginator_user_id()), msg.getSenderUserId(), (CloseTraining) null);
    }

    /**
     * Withdraws one's own learn or teach request: the order is cancelled and the message deleted.
     */
    public static void cancelLearnRequest(Context context, LeanTeachMessage content, final Message msg) {
        update(context, content.getOrder_num(), "cancel", new RequestParams(), new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{msg.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean deleted) {
                        refresh();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
            }
        });
    }

    /** The open chat shows the orders and messages again. */
    private static void refresh() {
        EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(null));
    }

    private static void update(Context context, String orderSn, String type, RequestParams params, final Runnable then) {
        params.put("type", type);
        HttpClient.post(ApiUrls.ORDER_TRAINING + "/" + orderSn + "?access_token=" + AppState.accessToken, params,
                new ScreenResponseHandler<BaseActivity>((BaseActivity) context) {
                    @Override
                    protected void onResult(String body) {
                        AppState.orderTrainings.saveOrderTraining(GsonManager.getInstance().createGson().fromJson(body, OrderTraining.class));
                        refresh();
                        then.run();
                    }
                });
    }
}
