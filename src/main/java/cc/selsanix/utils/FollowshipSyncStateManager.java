/*
 * Tracks follow and unfollow requests that are still in flight, per user id, and reports how each
 * one ends. follow and unfollow add the id to the pending list and send the network request. Both
 * callbacks, success or failure, then remove the id and post a SyncFollowShipEvent on the default
 * EventBus. That event carries a success flag, the user id and a followship, and each callback
 * also shows a toast. Only a successful request changes the User object. isPending lets views
 * check the list while they wait for the event.
 */
package cc.selsanix.utils;

import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;

import com.google.gson.JsonElement;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowshipSyncStateManager {
    /**
     * Holds one entry per started request. A second request for the same id adds it again, and
     * List.remove drops only one occurrence, so isPending stays true until both requests finish.
     */
    private List<String> pendingUserIds;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static FollowshipSyncStateManager instance = new FollowshipSyncStateManager();

    public static FollowshipSyncStateManager getInstance() {
        return instance;
    }

    private FollowshipSyncStateManager() {
        pendingUserIds = new ArrayList<>(1);
    }

    public boolean isPending(String userId) {
        return pendingUserIds.contains(userId);
    }

    public void follow(final User user) {
        final String userId = user.getUser_id();
        // Added before the request is sent, so isPending is already true when the caller redraws.
        pendingUserIds.add(userId);
        NetworkManager.getInstance().followWithAdd(userId, null, null).subscribe(new HttpResponseSubscriber<FollowShip>(){

            @Override
            public void onSuccess(FollowShip shipInfo) {
                syncFollowShip(shipInfo);
            }

            @Override
            public void onFailure(ApiException e) {
                pendingUserIds.remove(userId);
                // A failed follow reports false with a null followship, and the User object is
                // left as it was.
                EventBus.getDefault().post(new UserInfoWithFollowshipItem.SyncFollowShipEvent(false, userId, null));
                Toast.makeText(SelsaNixApp.context, SelsaNixApp.context.
                        getString(R.string.add_follow_fail), Toast.LENGTH_SHORT).show();
            }

            // The id is removed before the event is posted. Listeners therefore see isPending
            // false and the new followship on the user when they handle it.
            public void syncFollowShip(FollowShip ship) {
                pendingUserIds.remove(userId);
                user.setFollowship(ship);
                EventBus.getDefault().post(new UserInfoWithFollowshipItem.SyncFollowShipEvent(true, userId, ship));
                Toast.makeText(SelsaNixApp.context, SelsaNixApp.context.
                        getString(R.string.add_follow_succeeded), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void unfollow(final User user) {
        final String userId = user.getUser_id();
        pendingUserIds.add(userId);
        NetworkManager.getInstance().followWithCancel(userId, null, null).subscribe(new HttpResponseSubscriber<JsonElement>(){

            @Override
            public void onSuccess(JsonElement ship) {
                pendingUserIds.remove(userId);
                // A null followship marks the user as no longer followed.
                user.setFollowship(null);
                EventBus.getDefault().post(new UserInfoWithFollowshipItem.SyncFollowShipEvent(true, userId, null));
                Toast.makeText(SelsaNixApp.context, SelsaNixApp.context.
                        getString(R.string.delete_follow_succeeded), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(ApiException e) {
                pendingUserIds.remove(userId);
                // A failed unfollow reports the followship the user still holds, so listeners can
                // show the previous state again.
                EventBus.getDefault().post(new UserInfoWithFollowshipItem.SyncFollowShipEvent(false, userId,
                        user.getFollowship()));
                Toast.makeText(SelsaNixApp.context, SelsaNixApp.context.
                        getString(R.string.cancel_follow_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
