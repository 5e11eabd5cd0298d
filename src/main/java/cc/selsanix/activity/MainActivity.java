/*
 * Hosts the signed-in home screen: a ViewPager of four pages (home, following, messages, profile)
 * driven by a tab bar with custom icon views. Selecting a tab checks the login through the
 * presenter, switches the page without animation and swaps the tab icons. The presenter also loads
 * home data, tracks uploads and refreshes the following page. EventBus events turn the
 * unread-message and new-fan dots on and off, and a lost session sends the user to LoginActivity
 * with an action that screen turns into a dialog. Intents delivered to onNewIntent pick a tab or
 * open a follow-up screen by their action.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.ReservePlaceTabLayout;
import cc.selsanix.datacenter.model.PayCourseEventBusResult;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.fragment.AttentionFragment;
import cc.selsanix.fragment.HomeFragment;
import cc.selsanix.fragment.MessageFragment;
import cc.selsanix.fragment.ProfileFragment;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.presenter.GroupPresenter;
import cc.selsanix.presenter.MainActivityPresenter;
import cc.selsanix.upload.LLUploadManager;
import cc.selsanix.upload.UploadModel;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.HideTopicManager;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.MobclickAgentEvent;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseActivity {

    private ViewPager mViewPager;//底部栏的viewpager
    private AttentionFragment attentionFragment;
    private MessageFragment messageFragment;
    private ProfileFragment profileFragment;
    private HomeFragment homeFragment;
    private ImageView newsNumView;//消息提示红点
    private ImageView newsFansView;//新粉丝粉点
    private ReservePlaceTabLayout tabLayout;
    private FloatingActionButton releaseButton;
    private MainActivityPresenter presenter;
    private ImageView newsIconView;//消息标签图标
    private ImageView circleHeadView;
    /**
     * URL of the avatar last loaded into the profile tab; onResume compares against it.
     */
    private String avatarUrl;

    /**
     * Set in initView for the goto_attention action and cleared right after home data is
     * requested.
     */
    private boolean attentionPending = false;

    private final Runnable sessionFailTask = new Runnable() {
        @Override
        public void run() {
            showMessageDialog(getString(R.string.tip),
                    getString(R.string.session_fail), null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores a saved account before setup when the app holds no user, so the hidden-topic
        // load below uses the restored user.
        if (SelsaNixApp.instance.getCurrentUser() == null) {
            AccountManager.getInstance().restoreAccount();
        }
        super.onCreate(savedInstanceState);
        HideTopicManager.getInstance().loadHiddenTopics(SelsaNixApp.instance.getCurrentUser());
        presenter = new MainActivityPresenter(this);
        setContentView(R.layout.activity_main);
        // Registers the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        LLUploadManager.getInstance().init();
        if (userLoggedIn) {
            new GroupPresenter(this).refreshGroups(); // stores the user's groups
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void initViewPager() {
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            // Pages are built on first request and kept in fields, so the tab listener, upload
            // events and onNewIntent reach the instances the pager shows; until the pager asks for
            // a page, its field is null. FragmentPagerAdapter calls getItem only when it has no
            // fragment for a position, so the following-page analytics event fires when that page
            // is created, not on every visit.
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                if (position == 0) {
                    if(homeFragment == null){
                        homeFragment = new HomeFragment();
                    }
                    fragment = homeFragment;
                } else if (position == 1) {
                    if(attentionFragment == null){
                        attentionFragment = new AttentionFragment();
                    }
                    fragment = attentionFragment;
                    MobclickAgentEvent.onEvent(MainActivity.this, "home_following");
                } else if (position == 2) {
                    if(messageFragment == null){
                        messageFragment = (MessageFragment) MessageFragment.newInstance();
                    }
                    fragment = messageFragment;
                } else if (position == 3) {
                    if(profileFragment == null){
                        profileFragment = new ProfileFragment();
                    }
                    fragment = profileFragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Must match the four positions handled in getItem and the tab loop below, which
                // gives each of the four tabs its custom view.
                return 4;
            }
        };
        tabLayout = (ReservePlaceTabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(fragmentPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setAddViewIndex(2);


        // Starting icons for tabs 0 and 1; home starts selected to match page 0.
        int[] mNorDrawableArray = {
                R.drawable.nav_button_home_selected,
                R.drawable.nav_button_follow_default,
                R.drawable.nav_button_messages_default,
                R.drawable.user_image_default
        };
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i == 0 || i == 1) {
                ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.tab_imageview, null);
                imageView.setImageResource(mNorDrawableArray[i]);
                tabLayout.getTabAt(i).setCustomView(imageView);
                continue;
            }
            // The profile tab shows the user's avatar, which onResume loads, with a new-fans dot
            // that stays hidden until a NewFansEvent shows it.
            if (i == 3) {
                View customView = LayoutInflater.from(this).inflate(R.layout.circle_image_view, null);
                circleHeadView = (ImageView) customView.findViewById(R.id.circle_head);
                newsFansView = (ImageView) customView.findViewById(R.id.news_fans);
                newsFansView.setVisibility(View.GONE);
                tabLayout.getTabAt(i).setCustomView(customView);
            }else if (i == 2) {
                View customView = LayoutInflater.from(this).inflate(R.layout.message_tab_custom, null);
                tabLayout.getTabAt(i).setCustomView(customView);
            }
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Without a login, selecting a tab opens LoginActivity and leaves the page and the
                // icons as they were.
                if (!presenter.checkLogin()) {
                    openActivity(LoginActivity.class);
                } else {
                    // Only three selected icons: the profile tab shows the avatar and has no icon
                    // to swap.
                    int[] mSelDrawableArray = {
                            R.drawable.nav_button_home_selected,
                            R.drawable.nav_button_follow_selected,
                            R.drawable.nav_button_messages_selected};
                    if (tab == tabLayout.getTabAt(0)) {
                        mViewPager.setCurrentItem(0,false);
                        ((ImageView) tab.getCustomView()).setImageResource(mSelDrawableArray[0]);
                        // Calls the page's onResume directly so its resume logic runs on every
                        // return to this tab; the field is null until the pager has created the
                        // page.
                        if (homeFragment != null) homeFragment.onResume();
                    } else if (tab == tabLayout.getTabAt(1)) {
                        mViewPager.setCurrentItem(1,false);
                        ((ImageView) tab.getCustomView()).setImageResource(mSelDrawableArray[1]);
                        presenter.flushPendingRefresh(attentionFragment);
                    } else if (tab == tabLayout.getTabAt(2)) {
                        mViewPager.setCurrentItem(2,false);
                        newsIconView.setImageResource(mSelDrawableArray[2]);
                    } else if (tab == tabLayout.getTabAt(3)) {
                        mViewPager.setCurrentItem(3,false);
                        if (profileFragment != null) profileFragment.onResume();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Mirror of the selected icons; the profile tab has nothing to reset.
                int[] mNorDrawableArray = {
                        R.drawable.nav_button_home_default,
                        R.drawable.nav_button_follow_default,
                        R.drawable.nav_button_messages_default};
                if (tab == tabLayout.getTabAt(0)) {
                    ((ImageView) tab.getCustomView()).setImageResource(mNorDrawableArray[0]);
                } else if (tab == tabLayout.getTabAt(1)) {
                    ((ImageView) tab.getCustomView()).setImageResource(mNorDrawableArray[1]);
                } else if (tab == tabLayout.getTabAt(2)) {
                    newsIconView.setImageResource(mNorDrawableArray[2]);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
    }


    @Override
    protected void onLoadMore() {
    }

    @Override
    public void initData() {
    }

    @Override
    protected boolean isLoggedIn() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getApp().getCurrentUser() != null) {
            MessageManager.getInstance().updateTotalUnreadMessageCount();
        }
        // The avatar is reloaded only when its URL differs from the last one loaded. avatarUrl
        // starts null and equals(null) is false, so the first resume with a logged-in user always
        // loads it. circleHeadView is null until initViewPager has run.
        if (circleHeadView != null && presenter.checkLogin() && !SelsaNixApp.instance.getCurrentUser().getAvatar_small().equals(avatarUrl)) {
            Glide.with(this)
                    .load(SelsaNixApp.instance.getCurrentUser().getAvatar_small())
                    .crossFade()
                    .placeholder(R.drawable.user_image_default)
                    .into(circleHeadView);
            avatarUrl = SelsaNixApp.instance.getCurrentUser().getAvatar_small();
        }
    }

    @Override
    public void initView() {
        initViewPager();

        newsIconView = (ImageView) findViewById(R.id.news_icon);

        newsNumView = (ImageView) findViewById(R.id.news_num);
        newsNumView.setVisibility(View.GONE);

        releaseButton = (FloatingActionButton) findViewById(R.id.release_button);
        setReleaseButton(releaseButton);

        // For goto_attention the pager opens on the following page. Either way loadHomeData runs
        // exactly once, in the else branch or in the attentionPending block just below.
        if ("goto_attention".equals(getIntent().getAction())) {
            attentionPending = true;
            mViewPager.setCurrentItem(1,false);
        } else {
            mViewPager.setCurrentItem(0,false);
            presenter.loadHomeData();
        }

        if (attentionPending) {
            attentionPending = false;
            presenter.loadHomeData();
        }

        View view = tabLayout.getChildAt(0);
        view.setSelected(true);
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * When visible, MessageManager is asked to recount the unread messages; when hidden, the dot
     * is cleared at once.
     */
    public void onEventMainThread(MessageManager.UpdateTotalUnreadMessageCountEvent event) {
        if (event.visible) {
            MessageManager.getInstance().updateTotalUnreadMessageCount();
        } else {
            newsNumView.setVisibility(View.GONE);
        }
    }


    public void onEventMainThread(MessageManager.NewFansEvent event) {
        // The dot exists only after initViewPager has built the profile tab.
        if (newsFansView != null) {
            if (event.visible) {
                newsFansView.setVisibility(View.VISIBLE);
            } else {
                newsFansView.setVisibility(View.GONE);
            }
        }

    }

    public void onEventMainThread(MessageManager.SetTotalUnreadMessageCountEvent event) {
        // The dot only marks that unread messages exist; the count itself is not shown.
        if (event.unreadCount <= 0) {
            newsNumView.setVisibility(View.GONE);
        } else {
            newsNumView.setVisibility(View.VISIBLE);
        }

    }

    public void onEventMainThread(UploadModel um) {
        // The last argument tells the presenter whether the following page is the one on screen.
        presenter.onUploadStateChanged(um, attentionFragment, tabLayout.getSelectedTabPosition() == 1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent, used in the first branch, returns this new
        // intent.
        setIntent(intent);

        String action = intent.getAction();
        // A bought course opens the messages tab and a conversation with the user in the user_id
        // extra. show_dialog opens the profile tab plus the order list with its dialog flag, 9998
        // opens the messages tab and goto_attention the following tab. The chang_sys extra
        // restarts this screen, and any other intent may refresh the following page after an
        // upload starts or a topic is added.
        if ("buy_course_success".equals(action)) {
            showCoursePurchased(getIntent().getStringExtra("user_id"));
        } else if ("show_dialog".equals(action)) {
            mViewPager.setCurrentItem(3,false);
            Intent intent1 = new Intent(this, OrderCourseListActivity.class);
            intent1.putExtra("show_dialog", true);
            startIntent(intent1);
        } else if ("9998".equals(action)) {
            mViewPager.setCurrentItem(2,false);
        } else if ("goto_attention".equals(action)) {
            mViewPager.setCurrentItem(1,false);
        } else if (intent.getBooleanExtra("chang_sys", false)) {
            finish();
            launchActivity(MainActivity.class);
        } else {
            if ("upload_start_action".equals(action)) {
                presenter.setRefreshPending(true);
                presenter.flushPendingRefresh(attentionFragment);
                mViewPager.setCurrentItem(1,false);
            }
            // The refresh is requested only when the following tab is the selected one.
            if (intent.getBooleanExtra("add_topic", false) && tabLayout.getSelectedTabPosition() == 1) {
                presenter.requestRefresh(attentionFragment);
            }
        }

    }

    @Override
    protected boolean handleBack() {
        // Back sends the task to the home screen rather than closing it, so this activity stays
        // alive behind it.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        return true;
    }

    private void showCoursePurchased(String userId) {
        mViewPager.setCurrentItem(2,false);
        presenter.openPeerConversation(userId);
    }

    /**
     * The session ended on another device. LoginActivity.initView matches this action string and
     * shows its logged-out dialog. CLEAR_TOP clears any activities above an existing
     * LoginActivity, and this screen finishes.
     */
    public void onEventMainThread(MessageManager.TIMOnForceOfflineEvent event) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("cc.selsanix.MainActivity.force_offline");
        startActivity(intent);
        finish();
    }

    /**
     * Same route for a rejected refresh token; LoginActivity shows a session-failed dialog for
     * this action.
     */
    public void onEventMainThread(AccountManager.RefreshTokenInvalidEvent event) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("cc.selsanix.MainActivity.refresh_token_invalid");
        startActivity(intent);
        finish();
    }

    /**
     * Routes the purchase back to this activity as an intent; onNewIntent reads its
     * buy_course_success action and user_id extra.
     */
    public void onEventMainThread(PayCourseEventBusResult result) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("user_id", result.getUserId());
        intent.setAction("buy_course_success");
        startActivity(intent);
    }

    /**
     * Same routing for the show_dialog action, which onNewIntent turns into the profile tab plus
     * the order list.
     */
    public void onEventMainThread(OrderCourseListActivity.CheckCode result) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("show_dialog");
        startActivity(intent);
    }

    public void onEventMainThread(MessageManager.NewAuthEvent event) {
        // Fetches the current user's profile again. On success the app's user is replaced and
        // ProfileFragment learns of it through UpdateProfileEvent; an empty user id skips the
        // request.
        final String user_id = getApp().getCurrentUser().getUser_id();
        if (!TextUtils.isEmpty(user_id)) {
            NetworkManager.getInstance().getUserInfo(user_id)
                    .subscribe(new HttpResponseSubscriber<User>() {
                        @Override
                        public void onSuccess(User user) {
                            getApp().setUser(user);
                            EventBus.getDefault().post(new ProfileFragment.UpdateProfileEvent(user));
                        }
                    });
        }
    }
}
