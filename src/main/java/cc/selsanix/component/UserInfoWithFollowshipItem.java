/*
 * Shows one user row (avatar, name, verification badge, description) with a follow button that
 * reflects and changes the relationship. setUserInfo must be called before the follow, event and
 * getter methods, which all read the stored user. Follow changes go through
 * FollowshipSyncStateManager: the button is replaced by a spinner until a SyncFollowShipEvent for
 * the same user arrives over EventBus. The row listens only while attached to a window, and
 * re-reads pending state on attach to catch up on events it missed.
 */
package cc.selsanix.component;

import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.FollowshipSyncStateManager;
import cc.selsanix.utils.UserUtil;
import cc.selsanix.utils.UserAuthIconUtil;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class UserInfoWithFollowshipItem extends PercentRelativeLayout{
    private CircularImageView user_avatar;
    private CircularImageView user_auth;
    private TextView user_name;
    private TextView user_description;
    private ImageView followship_operation;

    public UserInfoWithFollowshipItem(Context context) {
        super(context);
    }

    public UserInfoWithFollowshipItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoWithFollowshipItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Type codes for syncFollowship; any value other than ADD is treated as unfollow.
     */
    public static final int ADD = 0;
    public static final int CANCEL = 1;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        user_avatar = (CircularImageView) findViewById(R.id.user_avatar);
        // Default avatar tap opens the user's web page; setUserAvatarClickListener replaces this.
        user_avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user != null) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", HttpConstants.USER_PAGE_URL + "/" + user.getUser_id());
                    getContext().startActivity(intent);
                }
            }
        });
        user_auth = (CircularImageView) findViewById(R.id.user_auth);
        user_name = (TextView) findViewById(R.id.user_name);
        user_description = (TextView) findViewById(R.id.user_description);
        followship_operation = (ImageView) findViewById(R.id.followship_operation);
        add_follow_progressbar = (ProgressBar) findViewById(R.id.add_follow_progressbar);
    }

    private User user;

    public void setUserInfo(User user, String description) {
        this.user = user;
        Glide.with(getContext())
                .load(user.getAvatar_small())
                .asBitmap()
                .placeholder(R.drawable.user_image_default)
                .into(user_avatar);
        user_name.setText(user.getFull_name());
        UserAuthIconUtil.showAuthIcon(getContext(), user, user_auth);
        user_description.setText(TextUtils.isEmpty(description) ? "" : description);
        // A follow change still in flight shows the spinner instead of the button, so a re-bound
        // row does not show a stale state.
        if(FollowshipSyncStateManager.getInstance().isPending(user.getUser_id())) {
            followship_operation.setVisibility(GONE);
            add_follow_progressbar.setVisibility(VISIBLE);
        } else {
            updateFollowship(user.getFollowship());
        }
    }

    /**
     * Hides the spinner, then hides the button for the current user's own row; otherwise a null
     * followship shows the follow icon, a value of 1 shows the followed icon, and any other value
     * shows the following icon.
     */
    public void updateFollowship(FollowShip followship) {
        add_follow_progressbar.setVisibility(GONE);
        if (TextUtils.equals(SelsaNixApp.instance.getCurrentUser().getUser_id(), user.getUser_id())) {
            followship_operation.setVisibility(GONE);
        } else {
            if (followship == null) {
                followship_operation.setImageResource(R.drawable.user_button_follow);
            } else {
                if (followship.getFollowship() == 1) {
                    followship_operation.setImageResource(R.drawable.user_button_followed);
                } else {
                    followship_operation.setImageResource(R.drawable.user_button_following);
                }
            }
            followship_operation.setVisibility(VISIBLE);
        }
    }

    private ProgressBar add_follow_progressbar;

    /**
     * Shows the spinner right away; the button returns only when a SyncFollowShipEvent for this
     * user is handled.
     */
    public void syncFollowship(int type) {
        followship_operation.setVisibility(GONE);
        add_follow_progressbar.setVisibility(VISIBLE);
        if (type == ADD) {
            FollowshipSyncStateManager.getInstance().follow(user);
        } else {
            FollowshipSyncStateManager.getInstance().unfollow(user);
        }
    }

    public void syncFollowshipStar(int type){
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While detached, events are not received, so the pending check below restores the right
        // state after reattaching.
        EventBus.getDefault().register(this);
        if(user != null) {
            if(FollowshipSyncStateManager.getInstance().isPending(user.getUser_id())) {
                followship_operation.setVisibility(GONE);
                add_follow_progressbar.setVisibility(VISIBLE);
            } else {
                updateFollowship(user.getFollowship());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Called on the main thread by EventBus for each posted SyncFollowShipEvent; events for other
     * users are ignored. On success the new followship is stored on the user before redrawing; on
     * failure the previous one is redrawn, which also hides the spinner.
     */
    public void onEventMainThread(SyncFollowShipEvent event){
        if(TextUtils.equals(user.getUser_id(), event.userId)) {
            Timber.d("syncing = end");
            if(event.succeed) {
                user.setFollowship(event.followShip);
                updateFollowship(event.followShip);
            } else {
                updateFollowship(user.getFollowship());
            }
        }
    }

    public void setOperationClickListener(OnClickListener listener){
        followship_operation.setOnClickListener(listener);
    }

    public void setUserAvatarClickListener(OnClickListener listener) {
        user_avatar.setOnClickListener(listener);
    }

    public void hideFollowshipIcon() {
        followship_operation.setVisibility(GONE);
    }

    public FollowShip getFollowship() {
        return user.getFollowship();
    }

    /**
     * Posted when a follow or unfollow request finishes; followShip carries the new relationship
     * when succeed is true.
     */
    public static class SyncFollowShipEvent{
        public SyncFollowShipEvent(boolean succeed, String userId, FollowShip shipFollowShip) {
            this.succeed = succeed;
            this.userId = userId;
            this.followShip =shipFollowShip;
        }

        public boolean succeed;
        public String userId;
        public FollowShip followShip;
    }
}
