package cc.selsanix.listener;

import android.content.Context;
import android.content.SharedPreferences;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ContactNotificationMessage;

import java.util.Arrays;

/**
 * Receives the RongIM messages. A friend request adds its sender to "add_friend_msg_count" in the
 * "SP" preferences, a comma-separated list the conversation list counts until the requests are
 * opened.
 */
public class MessageReceiver implements RongIMClient.OnReceiveMessageListener, RongIMClient.OnReceivePushMessageListener {
    private final Context context;

    public MessageReceiver(Context context) {
        this.context = context;
    }

    @Override
    public boolean onReceived(Message message, int left) {
        if (message.getContent() instanceof ContactNotificationMessage) {
            String sender = ((ContactNotificationMessage) message.getContent()).getSourceUserId();
            SharedPreferences prefs = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
            String ids = prefs.getString("add_friend_msg_count", "");
            if (!Arrays.asList(ids.split(",")).contains(sender)) {
                prefs.edit().putString("add_friend_msg_count", ids.isEmpty() ? sender : ids + "," + sender).apply();
            }
        }
        return false;
    }

    @Override
    public boolean onReceivePushMessage(Message message) {
        return false;
    }
}
