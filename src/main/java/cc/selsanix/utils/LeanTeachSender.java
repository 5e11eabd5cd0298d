package cc.selsanix.utils;

import android.content.Context;

import cc.selsanix.R;
import cc.selsanix.common.Constants;
import cc.selsanix.component.CloseTraining;
import cc.selsanix.datacenter.model.LeanTeachMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * The practice messages of the older chat: a session's end (salary paid, course delivered),
 * answers to a request (accept, reject) and withdrawing one's own request.
 */
public class LeanTeachSender {

    /**
     * Sends message to targetId; the dialog closes once it is sent, a failure is told by a toast.
     */
    public static void send(final Context context, LeanTeachMessage message, String targetId, final CloseTraining dialog) {
        MessageSender.send(targetId, message, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                PopHint.showShortBottom(context, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(Integer messageId) {
                if (dialog != null) dialog.hide();
            }
        });
    }

    /**
     * Answers the learn request msg (carrying content) with an acceptance to its sender.
     */
    public static void acceptLearnRequest(Context context, LeanTeachMessage content, Message msg) {
        answer(context, content, msg, Constants.LeanTeachType.LLRequestTypeAcceptTeachRequest);
    }

    public static void rejectLearnRequest(Context context, LeanTeachMessage content, Message msg) {
        answer(context, content, msg, Constants.LeanTeachType.LLRequestTypeRejectTeachRequest);
    }

    private static void answer(Context context, LeanTeachMessage content, Message msg, Constants.LeanTeachType type) {
        send(context, new LeanTeachMessage(type.getValue(), content.getTitle(), content.getLanguage(), content.getLanguage_id(),
                content.getUnit_price(), content.getTotal_price(), content.getMinutes(), content.getOrder_num(),
                content.getOriginator_user_id()), msg.getSenderUserId(), null);
    }

    /**
     * Withdraws one's own learn or teach request: the message is deleted.
     */
    public static void cancelLearnRequest(Context context, LeanTeachMessage content, Message msg) {
        RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{msg.getMessageId()}, null);
    }
}
