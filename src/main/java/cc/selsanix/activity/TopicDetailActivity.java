/*
 * Shows the detail screen for one topic: its media, description, label list, like avatars, author
 * row with a follow button, linked course, and gift and share buttons. onCreate binds a Parcelable
 * "topic" extra straight away and then fetches a fresh copy by id, which refreshTopic applies to
 * the course, likes and author row only. With only a "topic_id" extra, nothing is shown until the
 * fetched topic arrives; it is then bound and playback is tried. The topic field and the isStarted
 * flag together gate playIfWifi, so auto-play is tried both from onStart and after a late bind.
 * MediaContainer reports full-screen changes back here, and the surrounding views, system UI and
 * orientation are switched to match.
 */
package cc.selsanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.TopicLabelShowAdapter;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.CourseContainer;
import cc.selsanix.component.CustomListView;
import cc.selsanix.component.MediaContainer;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.OnItemClickListener;
import cc.selsanix.component.ShareDialog;
import cc.selsanix.component.TopicLikeAnimationLayout;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.datacenter.model.Share;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.ToolsUtils;

import rx.Subscription;

public class TopicDetailActivity extends BaseActivity implements MediaContainer.OnFullScreenChangedListener,
        OnItemClickListener,TopicLikeAnimationLayout.OnAvatarClickListener {
    private Topic topic;
    /**
     * True only between onStart and onStop, so a topic that arrives by network while the screen is
     * stopped is bound but does not start playing.
     */
    private boolean isStarted;
    private MediaContainer mediaContainer;
    private LinearLayout topicOperations;
    private LinearLayout detailWithoutMedia;
    private TopicLikeAnimationLayout topicLikeAnimationLayout;
    private CourseContainer courseContainer;
    private UserInfoWithFollowshipItem userInfoWithFollowshipItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 先获取topic数据，然后更新显示
        topic = getIntent().getParcelableExtra("topic");
        // The layout must be in place before bindTopic, which looks up every view with
        // findViewById.
        setContentView(R.layout.topic_detail);

        // When the extra is missing, or its id is 0 or less, nothing is bound and topic stays
        // null; the null checks in onStop and handleBackPress rely on this, because mediaContainer
        // is only assigned in bindTopic.
        if (topic == null) {
            // 仅有topic id时，从网络获取topic
            int topicId = getIntent().getIntExtra("topic_id", 0);
            if (topicId > 0) {
                Subscription query = NetworkManager.getInstance().getTopicByTopicId(topicId).subscribe(new HttpResponseSubscriber<Topic>() {
                        @Override
                        public void onSuccess(Topic topic) {
                            handleTopic(topic);
                        }

                        public void handleTopic(Topic newTopic) {
                            bindTopic(newTopic);
                            // onStart has usually run already with topic still null and skipped
                            // playback, so it is attempted again once the fetched topic is bound.
                            playIfWifi();
                        }

                    });
                compositeSubscription.add(query);
            }
        }
        else {
            // The parcelled copy is shown at once; the refresh below then updates only the parts
            // handled by refreshTopic, so the media, description and labels keep their parcelled
            // values.
            bindTopic(topic);
            Subscription refresh = NetworkManager.getInstance().getTopicByTopicId(topic.getId()).subscribe(new HttpResponseSubscriber<Topic>() {
                @Override
                public void onSuccess(Topic topic) {
                    handleTopic(topic);
                }

                public void handleTopic(Topic topic) {
                    refreshTopic(topic);
                }

            });
            compositeSubscription.add(refresh);
        }
    }

    /**
     * Stores the topic and wires every view. The click handlers capture newTopic rather than the
     * field, so after refreshTopic they still act on the topic bound here.
     */
    private void bindTopic(Topic newTopic) {
        topic = newTopic;
        topicOperations = (LinearLayout) findViewById(R.id.topic_operations);

        TextView giftText = (TextView) findViewById(R.id.give_tips);
        // Hides the gift button when the signed-in user is the topic's author, comparing both ids
        // as strings. The click listener is still attached.
        if (getApp().getCurrentUser() != null && TextUtils.equals(getApp().getCurrentUser().getUser_id(),String.valueOf(topic.getUser_id()))) {
            giftText.setVisibility(View.GONE);
        }
        giftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopicDetailActivity.this, PresentMoneyActivity.class);
                intent.putExtra("user",newTopic.getProfile());
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.share_topic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A show_type of 1 shares the file's image_url; any other value shares its
                // cover_url. A pay_type of 3 sets data_type 2 on the share.
                Share share = new Share();
                if (newTopic.getShow_type() == 1) {
                    share.setImagePath(newTopic.getFile().getImage_url());
                } else{
                    share.setImagePath(newTopic.getFile().getCover_url());
                }
                share.setShare_url(HttpConstants.TOPIC_SHARE_URL + "/" + newTopic.getId());
                share.setTitle(getString(R.string.topic));
                share.setContent(getString(R.string.topic_share));
                if (newTopic.getPay_type() == 3) {
                    share.setData_type(2);
                }
                share.setShareData(newTopic);
                ShareDialog fragment = ShareDialog.newTopicShareInstance(null, share);
                fragment.show(getSupportFragmentManager(), "ShareDialog");
            }
        });

        detailWithoutMedia = (LinearLayout) findViewById(R.id.topic_detail_without_media);
        CustomListView listView = (CustomListView) findViewById(R.id.topic_label_list);
        // The adapter shows newTopic's topic_poly list, and onItemClick indexes the field topic's
        // list by the same position.
        listView.setAdapter(new TopicLabelShowAdapter(this, newTopic.getTopic_poly()));
        listView.setOnItemClickListener(this);

        TextView topicDescription = (TextView) findViewById(R.id.topic_description);
        topicDescription.setText(newTopic.getContent());

        topicLikeAnimationLayout = (TopicLikeAnimationLayout) findViewById(R.id.topic_like_animation);
        topicLikeAnimationLayout.setAvatarNumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopicDetailActivity.this, UserListActivity.class);
                intent.putExtra("topic_id",newTopic.getId());
                launchActivity(intent);
            }
        });
        topicLikeAnimationLayout.setup(false,topic);
        topicLikeAnimationLayout.setAvatarClickListener(this);

        userInfoWithFollowshipItem = ((UserInfoWithFollowshipItem)findViewById(R.id.userinfo_with_followship));
        userInfoWithFollowshipItem.setUserAvatarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgentEvent.onEvent(TopicDetailActivity.this, "post_avatar");
                launchActivityWithExtra(WebActivity.class,"url", HttpConstants.USER_PROFILE_URL + "/" + newTopic.getUser_id());
            }
        });
        // bindUserInfo reads the topic field, so it must run after the assignment at the top of
        // this method.
        bindUserInfo();

        courseContainer = (CourseContainer) findViewById(R.id.course_container);
        courseContainer.setCourse(newTopic.getCourse());
        courseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgentEvent.onEvent(TopicDetailActivity.this, "enter_course_detail");
                // The query starts with "?mode=app", so the token is joined with "&" and is added
                // only when an auth token exists.
                String url = HttpConstants.COURSE_URL + "/" + newTopic.getCourse().getUser_id() + "?mode=app";
                if (SelsaNixApp.instance.getAuthToken() != null) {
                    url += "&access_token=" + SelsaNixApp.instance.getAuthToken().getAccessToken();
                }
                launchActivityWithExtra(WebActivity.class,"url", url);
            }
        });

        mediaContainer = (MediaContainer) findViewById(R.id.media_container);
        mediaContainer.setMediaInfo(newTopic, this);
        mediaContainer.setOnFullScreenChangedListener(this);
    }

    /**
     * Called only on the refresh path, after bindTopic has already looked up courseContainer,
     * topicLikeAnimationLayout and userInfoWithFollowshipItem.
     */
    private void refreshTopic(Topic newTopic) {
        topic = newTopic;
        courseContainer.setCourse(newTopic.getCourse());
        topicLikeAnimationLayout.setup(false,topic);
        bindUserInfo();
    }

    private void bindUserInfo() {
        // A negative distance leaves only the time text. Otherwise the distance divided by 1000 is
        // appended after " / " with a "KM" suffix.
        String duration_distance_str = DateUtil.formatTimeDiff(this, topic.getTime_diff());
        if (topic.getDistance() >= 0){
            duration_distance_str = duration_distance_str + " / " + ToolsUtils.formatDecimal(topic.getDistance()/1000) + "KM";
        }
        userInfoWithFollowshipItem.setUserInfo(topic.getProfile(),duration_distance_str);

        // Set again on each call, replacing the previous listener. With no followship it calls
        // syncFollowship(0) directly; otherwise syncFollowship(1) runs only after the user
        // confirms the dialog.
        userInfoWithFollowshipItem.setOperationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfoWithFollowshipItem.getFollowship() == null) {
                    userInfoWithFollowshipItem.syncFollowship(0);
                }
                else{
                    showMessageDialog(getString(R.string.tip), getString(R.string.delete_follow),
                            new MessageDialog.MessageDialogListener() {
                        @Override
                        public void confirm() {
                            userInfoWithFollowshipItem.syncFollowship(1);
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Also restores the status bar to match the current full-screen state. Playback starts only if
     * the active network exists, is available and is of type TYPE_WIFI.
     */
    private void playIfWifi() {
        if (topic != null && isStarted) {
            setSystemUiVisible(!mediaContainer.isFullScreen());

            // 如果是wifi且处于可播放界面，则自动播放
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isAvailable() && activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                mediaContainer.play();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;

        playIfWifi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Guarded because mediaContainer is still null if no topic has been bound yet.
        if (topic != null) {
            mediaContainer.stop();
        }

        isStarted = false;
    }

    @Override
    protected boolean handleBackPress() {
        boolean isEventHandled;

        if (topic != null && mediaContainer.isFullScreen()) {
            // 全屏状态下，点击back按钮时，走退出全屏的处理流程
            mediaContainer.performFullScreenControllerClick();
            isEventHandled = true;
        }
        else {
            // 非全屏状态下由父类处理
            isEventHandled = super.handleBackPress();
        }

        return isEventHandled;
    }

    /**
     * Only delegates; the full-screen layout is switched in onFullScreenChanged, not here.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
   }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initData() {
    }

    /**
     * Left empty because views are looked up in bindTopic once topic data exists.
     */
    @Override
    public void initViews() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped label by the id of the entry at the same position in the current
        // topic's topic_poly list.
        Intent intent = new Intent(TopicDetailActivity.this, TopicPolyActivity.class);
        intent.putExtra("topic_poly_id", topic.getTopic_poly().get(position).getId());
        launchActivity(intent);
    }

    @Override
    public void onAvatarClick(String phone) {
        // The received phone value is used as the path segment of the profile URL.
        launchActivityWithExtra(WebActivity.class,"url", HttpConstants.USER_PROFILE_URL + "/" + phone);
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen, boolean changeOrientation) {
        // Full screen hides the operations bar, the text area, the toolbar and the status bar.
        // Orientation is forced only when changeOrientation is true. The container's layout params
        // are updated last in both branches.
        if (isFullScreen) {
            topicOperations.setVisibility(View.GONE);
            detailWithoutMedia.setVisibility(View.GONE);
            getToolbar().setVisibility(View.GONE);

            setSystemUiVisible(false);
            if (changeOrientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        else {
            topicOperations.setVisibility(View.VISIBLE);
            detailWithoutMedia.setVisibility(View.VISIBLE);
            getToolbar().setVisibility(View.VISIBLE);

            setSystemUiVisible(true);
            if (changeOrientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        mediaContainer.setMediaContainerLayoutParams(isFullScreen);
    }

    /**
     * SYSTEM_UI_FLAG_VISIBLE clears the flags, showing the status bar again;
     * SYSTEM_UI_FLAG_FULLSCREEN hides it.
     */
    private void setSystemUiVisible(boolean visible) {
        View decorView = getWindow().getDecorView();
        if (visible) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
