/*
 * Each incoming message is checked three times over, once per content type, and the network or
 * profile work it starts finishes later on its own callbacks. Both listener methods return false.
 */
package cc.selsanix.listener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.datacenter.model.LeanTeachMessage;
import cc.selsanix.datacenter.model.MyStatusMessage;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.net.http.client.HttpClient;
import cc.selsanix.utils.DataCallBack;
import cc.selsanix.utils.GsonManager;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.ProfileManager;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ContactNotificationMessage;

import java.util.Arrays;

/**
 * Receives the RongIM messages. A practice message brings its order as it now is from the server
 * into the local store (the chat then shows it again); a matching signal tells the matching screen
 * who the partner is ("cc.selsanix.matching", extras "user" and "action"). A friend request adds its sender to "add_friend_msg_count" in the
 * "SP" preferences, a comma-separated list the conversation list counts until the requests are
 * opened.
 */
public class MessageReceiver implements RongIMClient.OnReceiveMessageListener, RongIMClient.OnReceivePushMessageListener {
    private final Context context;

    public MessageReceiver(Context context) {
        this.context = context;
    }

    /**
     * The three checks are separate ifs rather than else-ifs, so each is tested. A content
     * matching none of the types passes through untouched.
     */
    @Override
    public boolean onReceived(Message message, int left) {
        if (message.getContent() instanceof LeanTeachMessage) {
            String orderSn = ((LeanTeachMessage) message.getContent()).getOrder_num();
            // The order number from the message goes into the path and the access token into the
            // query. onFailure is empty, so on an error the stored order stays as it was and no
            // refresh event is posted.
            HttpClient.get(ApiUrls.ORDER_TRAINING + "/" + orderSn + "?access_token=" + AppState.accessToken, null, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String body) {
                    // The body is parsed into an OrderTraining and saved before the refresh event
                    // is posted, so views that reload on the event find the new order. The event
                    // carries null.
                    AppState.orderTrainings.saveOrderTraining(GsonManager.getInstance().createGson().fromJson(body, OrderTraining.class));
                    EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(null));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                }
            });
        }
        if (message.getContent() instanceof MyStatusMessage && "matching".equals(((MyStatusMessage) message.getContent()).getStatus())) {
            // The action is read into a final local so the callback can use it after the user
            // profile loads asynchronously.
            final String action = ((MyStatusMessage) message.getContent()).getAction();
            ProfileManager.getInstance().loadUser(message.getSenderUserId(), new DataCallBack<User>() {
                @Override
                public void onSuccess(User user) {
                    // setPackage limits the broadcast to receivers inside this app.
                    context.sendBroadcast(new Intent("cc.selsanix.matching").setPackage(context.getPackageName())
                            .putExtra("user", user).putExtra("action", action));
                }

                @Override
                public void onError(String message) {
                }
            });
        }
        if (message.getContent() instanceof ContactNotificationMessage) {
            String sender = ((ContactNotificationMessage) message.getContent()).getSourceUserId();
            SharedPreferences prefs = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
            // The stored value starts as "" when the key is missing.
            String ids = prefs.getString("add_friend_msg_count", "");
            // Worked example: with "" the split gives [""], so sender u1 is stored as "u1". A
            // later u2 makes "u1,u2". A repeated u1 is found in the list and nothing is written.
            if (!Arrays.asList(ids.split(",")).contains(sender)) {
                prefs.edit().putString("add_friend_msg_count", ids.isEmpty() ? sender : ids + "," + sender).apply();
            }
        }
        // False is returned whichever branches ran.
        return false;
    }

    @Override
    public boolean onReceivePushMessage(Message message) {
        return false;
    }
}
