package cc.selsanix.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.NotToolbarBaseActivity;
import cc.selsanix.adapter.UserLanguagesAdapter;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.Constants;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.component.CoordinatedImageView;
import cc.selsanix.component.CourseSpreadLayout;
import cc.selsanix.component.FlowLayout;
import cc.selsanix.component.IntimacyMessageDialog;
import cc.selsanix.component.LanguagerManager;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.ReportResonDialog;
import cc.selsanix.component.SelectOnlineStatusDialog;
import cc.selsanix.component.SelectPhotoActionDialog;
import cc.selsanix.component.SelectReportDialog;
import cc.selsanix.component.SelectionDialog;
import cc.selsanix.component.ShareDialog;
import cc.selsanix.component.TopicView;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.Course;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.HideTopic;
import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.Share;
import cc.selsanix.datacenter.model.Tag;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.datacenter.model.UserAlbum;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.presenter.UserInfoPresenter;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.Bimp;
import cc.selsanix.utils.DataCallBack;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.DensityUtil;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.ImageUtil;
import cc.selsanix.utils.IntimacyUtil;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.ProfileManager;
import cc.selsanix.utils.SoundManager;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.ToolsUtils;
import cc.selsanix.utils.UserUtil;
import cc.selsanix.utils.UserAuthIconUtil;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;

import timber.log.Timber;

/**
 * Every dialog created here gets this activity as its listener, so each dialog choice arrives in
 * one of the callbacks below. The UserInfoPresenter.View side receives data loaded by the
 * presenter.
 */
public class UserInfoActivity extends NotToolbarBaseActivity implements ReportResonDialog.SelectReportResonListener,
        SelectOnlineStatusDialog.SelectStatusListener, SelectPhotoActionDialog.SelectPhotoDialogListener,
        SelectReportDialog.SelectReportDialogListener, SelectionDialog.SelectionDialogListener,
        ShareDialog.SelectShareModeListener, TopicView.TopicViewOperListener, UserInfoPresenter.View {

    private Toolbar mToolbar;

    /**
     * statusButton shows the online state; the status dialog behind it opens only for the profile
     * owner (see showOnlineStatusDialog), and only the owner's button gets a trailing arrow.
     */
    private TextView countryText, statusButton, durationText, charmText, fansText, followText;

    private LinearLayout dialogButtonLayout, editInfoLayout, addFriendLayout;

    private TextView addFriendText;

    private ImageView genderIcon;

    private Button allEvaluateButton;
    RecyclerView motherLanguageList;
    RecyclerView secondLanguageList;

    private TextView nameText, introText, recordDurationText, photoNumText, auth_name;
    private FlowLayout tagLayout;
    private LayoutInflater mInflater;
    /**
     * Backing list of AlbumPagerAdapter. When the user has no photos it holds one placeholder
     * entry carrying the avatar URL and isAlbumEmpty is true. Photos picked or captured locally
     * carry a path instead of a server id and are inserted at the front until the upload result
     * replaces them.
     */
    private List<UserAlbum> albums = new ArrayList<>();

    UserInfoPresenter presenter;
    private ViewPager viewPager;
    /**
     * Created in initViews before any data arrives; it reads albums directly, so every change to
     * albums must be followed by notifyDataSetChanged.
     */
    AlbumPagerAdapter albumAdapter = null;
    private CoordinatedImageView avatarImage;
    /**
     * Voice intro URL, set by showUserInfo only when the voice length is positive. While it is
     * empty, tapping the duration label does nothing.
     */
    private String voicePath = "";
    /**
     * Black list last handed over by showBlackList.
     */
    private List<User> userList = null;
    /**
     * userid comes from the intent extra and may be null if the extra is missing; userName is
     * copied from each loaded profile and shown in the toolbar once the header collapses.
     */
    private String userid = null, userName = "";

    private FlowLayout  levelLayout;

    /**
     * currentPosition follows the selected pager page and picks the photo to delete or the first
     * page of the gallery. selectedTab is passed to both topic loads and is not reassigned in this
     * class, so it stays 0.
     */
    private int currentPosition = 0, selectedTab = 0;

    private RelativeLayout barLayout;

    private LinearLayout evaluateListLayout, authLine, levelDescLayout;
    private CollapsingToolbarLayout collapsingToolbar;

    private View evaluateLine, evaluateLayout, courseLayout, topicLayout, lineView;

    private TextView toolbarTitle, jobText, specialtyText, schoolText, workText, noEvaluateText, noTopicText;
    private ImageView playIcon, authIcon, authStatusIcon;
    private FrameLayout introRecordLayout;
    AnimationDrawable voiceAnimation;
    private TextView allTopicButton, allCourseButton;


    /**
     * Photo URLs handed to GalleryActivity. Visitors get the list built by showAlbums; the owner's
     * gallery action rebuilds it from albums first.
     */
    List<String> albumPaths = new ArrayList<>();

    private Course course;

    private LinearLayout intimacyUserLayout;
    private View intimacyListView;

    /**
     * Text returned by CourseSpreadLayout.setCourse, reused as the body of the course share.
     */
    private String courseShareContent;

    /**
     * Opens this screen for the given user id. The back_main extra is not set, so back uses the
     * default handling.
     */
    public static void start(Context context, String userid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("userid", userid);
        context.startActivity(intent);
    }

    /**
     * True while albums holds only the avatar placeholder or while no album data has arrived. The
     * picker and camera paths clear the placeholder before inserting, and the owner's photo dialog
     * hides its delete action.
     */
    boolean isAlbumEmpty = false;
    private AppBarLayout appBarLayout;
    private TopicView topicView;

    /**
     * Topics received from the presenter. Only the first one is shown in topicView; hiding it
     * removes it and shows the next one.
     */
    private List<Topic> topics = new ArrayList<Topic>();
    /**
     * Number of topics hidden on this screen, subtracted from the statistics' topic count on the
     * "view all topics" button.
     */
    private int hiddenTopicNum = 0;
    /**
     * Lets the voice intro tap work as a toggle: the first tap plays, the next one stops.
     */
    private boolean isVoicePlaying = false;
    /**
     * When true, back opens MainActivity instead of simply closing this screen.
     */
    private boolean backToMain = false;

    /**
     * Profile currently shown; every showUserInfo call replaces it. The share menu, edit button,
     * album placeholder and topic counter all read it.
     */
    private User user;
    /**
     * Current follow relation with the viewed user. Null means not followed, so the follow button
     * follows; otherwise it offers to unfollow.
     */
    private FollowShip followShip;
    /**
     * Stays true until showAlbums runs the first time, so the cached albums from the database are
     * shown only if the presenter's result has not already arrived.
     */
    private boolean awaitingAlbums = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen returns to the foreground, and EventBus throws if the
        // same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Balances the registration done in onStart.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            userid = getIntent().getStringExtra("userid");
        }
        backToMain = getIntent().getBooleanExtra("back_main", false);
    }

    @TargetApi(17)
    @Override
    public void initViews() {
        // && binds tighter than ||, so this reads as isFinishing() or (API 17 or newer and
        // destroyed); isDestroyed only exists from API 17, which is why the version check comes
        // first.
        if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }

        // The course card and the "all courses" button both open the course web page in onClick.
        findViewById(R.id.courseLayout_view).setOnClickListener(this);
        intimacyUserLayout = findViewById(R.id.user_intimacy_user_lin);
        intimacyListView = findViewById(R.id.user_intimacy_list);
        jobText = findViewById(R.id.mjob);
        lineView = findViewById(R.id.line);
        toolbarTitle = findViewById(R.id.toolbar_title);
        specialtyText = findViewById(R.id.specialty);
        levelDescLayout = findViewById(R.id.leveldesc);
        authLine = findViewById(R.id.auth_line);
        evaluateLine = findViewById(R.id.eveluateline);
        noEvaluateText = findViewById(R.id.noEvealuate);
        auth_name = findViewById(R.id.auth_name);
        noTopicText = findViewById(R.id.noTopic);
        allTopicButton = findViewById(R.id.allTopicBtn);
        allTopicButton.setOnClickListener(this);
        allCourseButton = findViewById(R.id.allCourseBtn);
        allCourseButton.setOnClickListener(this);
        findViewById(R.id.btn_course_share).setOnClickListener(this);

        evaluateLayout = findViewById(R.id.eveluaeLayout);
        topicLayout = findViewById(R.id.topicLayout);

        courseLayout = findViewById(R.id.courseLayout);
        // Hidden until the course request returns a non-null course.
        courseLayout.setVisibility(View.GONE);

        allEvaluateButton = findViewById(R.id.alleveluateBtn);
        allEvaluateButton.setOnClickListener(this);
        evaluateListLayout = findViewById(R.id.evaluateLay);
        levelLayout = findViewById(R.id.levellayout);
        tagLayout = findViewById(R.id.taglayout);
        schoolText = findViewById(R.id.school);
        workText = findViewById(R.id.workin);
        recordDurationText = findViewById(R.id.recordduration);

        playIcon = findViewById(R.id.playiv);
        authIcon = findViewById(R.id.auth_icon);
        authStatusIcon = findViewById(R.id.what);
        // One AnimationDrawable is shared by every playback, so play start and stop both reuse and
        // restart the same frames.
        voiceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.intro_sound_animation);
        introRecordLayout = findViewById(R.id.introRecord);
        introRecordLayout.setOnClickListener(this);

        authStatusIcon.setOnClickListener(this);
        recordDurationText.setOnClickListener(this);
        addFriendText = findViewById(R.id.addfriedn);
        // Used to inflate tag chips and evaluation rows.
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        motherLanguageList = findViewById(R.id.motherLayout);
        secondLanguageList = findViewById(R.id.secondLayout);
        nameText = findViewById(R.id.mName);
        genderIcon = findViewById(R.id.genderIv);
        introText = findViewById(R.id.intro);
        photoNumText = findViewById(R.id.photoNums);
        barLayout = findViewById(R.id.barlayout);
        dialogButtonLayout = findViewById(R.id.dialogBtn);
        dialogButtonLayout.setOnClickListener(this);
        addFriendLayout = findViewById(R.id.addFriendBtn);
        addFriendLayout.setOnClickListener(this);
        editInfoLayout = findViewById(R.id.editInfoBtn);
        editInfoLayout.setOnClickListener(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title stays empty; the user name is shown through toolbarTitle when
        // the header collapses.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        collapsingToolbar = findViewById(R.id.toolbar_layout);

        // Only the navigation icon is set here; the More menu comes from onCreateOptionsMenu and
        // is handled by menuItemClickListener.
        mToolbar.setNavigationIcon(R.mipmap.back);
        countryText = findViewById(R.id.country);
        statusButton = findViewById(R.id.statusBtn);
        durationText = findViewById(R.id.duration);
        charmText = findViewById(R.id.charm);
        fansText = findViewById(R.id.fensi);
        followText = findViewById(R.id.follow);
        mToolbar.setOnMenuItemClickListener(menuItemClickListener);

        avatarImage = (CoordinatedImageView) findViewById(R.id.fab);
        // Built in code and hidden until showTopics receives at least one topic; its hide and
        // playback callbacks come back through TopicViewOperListener.
        topicView = new TopicView(this);
        topicView.setVisibility(View.GONE);
        topicView.setTopicViewOperListener(this);

        // Default avatar shown until showUserInfo loads the real one.
        Glide.with(getApplicationContext()).load(R.drawable.default_avatar_user).crossFade().dontAnimate().into(avatarImage);
        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (i < -100) {
                    toolbarTitle.setText(userName);
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    toolbarTitle.setText("");
                    lineView.setVisibility(View.GONE);
                }
            }
        });

        // The adapter must exist before the pager uses it; it draws from the outer albums list.
        albumAdapter = new AlbumPagerAdapter(this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(albumAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // The presenter is created with this activity as context and attached as its view before
        // any load call, because each load reports back through this activity.
        presenter = new UserInfoPresenter(this);
        presenter.attachView(this);

        // Cached profile shown first. Errors are ignored, so the page keeps its defaults until the
        // presenter's load arrives.
        ProfileManager.getInstance().loadUser(userid, new DataCallBack<User>() {
            @Override
            public void onError(String result) {

            }

            @Override
            public void onSuccess(User user) {
                UserInfoActivity.this.user = user;
                showUserInfo(UserInfoActivity.this.user);
            }
        });

        // Cached albums, shown only if the presenter's album result has not arrived yet (see
        // awaitingAlbums).
        DataHelper.getInstance().getUserAlbums(userid, new DatabaseCallBack<List<UserAlbum>>() {
            @Override
            public void onError(String result) {

            }

            @Override
            public void onSuccess(List<UserAlbum> data) {
                if (awaitingAlbums) {
                    showAlbums(data);
                }
            }
        });

        // Owner check. The account id is numeric and is turned into text with "" +, so userid "42"
        // matches account id 42. A null userid or no account selects the visitor branch.
        if (userid != null && app.getAccount() != null && userid.equals("" + app.getAccount().getUserId())) {
            Drawable drawable = getResources().getDrawable(R.mipmap.online_arrow_right);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; without them the arrow would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            statusButton.setCompoundDrawables(null, null, drawable, null);
            statusButton.setCompoundDrawablePadding(5);
            editInfoLayout.setVisibility(View.VISIBLE);
            barLayout.setVisibility(View.VISIBLE);
            dialogButtonLayout.setVisibility(View.GONE);
            addFriendLayout.setVisibility(View.GONE);
            // The owner's profile is taken from the app's current user and shown at once, then
            // reloaded by the presenter.
            user = app.getCurrentUser();
            showUserInfo(user);

            // The presenter gets the owner's profile, then loads fresh info, the owner's topics
            // and the black list.
            presenter.setUser(user);
            presenter.loadUserInfo(user.getUser_id() + "");
            presenter.loadUserTopics(selectedTab);
            presenter.loadBlackList();
        } else {
            editInfoLayout.setVisibility(View.GONE);
            View nestedScrollView = findViewById(R.id.nestedScrollView);
            // Logged out: no chat or follow is possible, so the bottom bar is hidden and its space
            // removed from the scroll padding.
            if (app.getAccount() == null) {
                nestedScrollView.setPadding(nestedScrollView.getPaddingLeft(), nestedScrollView.getPaddingTop(),
                        nestedScrollView.getPaddingRight(), 0);
                barLayout.setVisibility(View.GONE);
                dialogButtonLayout.setVisibility(View.GONE);
            } else {
                // Logged-in visitor: 45 dp of bottom padding keeps the scroll content above the
                // chat/follow bar.
                nestedScrollView.setPadding(nestedScrollView.getPaddingLeft(), nestedScrollView.getPaddingTop(),
                        nestedScrollView.getPaddingRight(), DensityUtil.dip2px(this, 45.0F));
                barLayout.setVisibility(View.VISIBLE);
                dialogButtonLayout.setVisibility(View.VISIBLE);

                // The cached follow relation is shown first, then loadFollowShip asks the server.
                // Both call setFollowShip, so the later answer wins.
                DataHelper.getInstance().getFollowShip(app.getCurrentUser().getUser_id(), userid, new DatabaseCallBack<FollowShip>() {
                    @Override
                    public void onError(String result) {

                    }

                    @Override
                    public void onSuccess(FollowShip data) {
                        setFollowShip(data);
                    }
                });

                loadFollowShip(userid);
            }

            // Visitors get loadVisibleTopics, while the owner uses loadUserTopics above.
            presenter.loadUserInfo(userid);
            presenter.loadVisibleTopics(userid, selectedTab);
        }

        // The course card is requested for every viewer. The subscription is kept in the inherited
        // subscriptions collection like the other requests here.
        Subscription getCourseSub = NetworkManager.getInstance().getCourseListFromUserId(userid).subscribe(new HttpResponseSubscriber() {
            @Override
            public void onSuccess(Object data) {
                showCourse((Course)data);
            }

            private void showCourse(Course course) {
                // A null course leaves the card hidden.
                if(course != null){
                    UserInfoActivity.this.course = course;
                    courseLayout.setVisibility(View.VISIBLE);
                    // viewCourse is a format string filled with the total course count, e.g. 7
                    // gives the "view 7 courses" label.
                    allCourseButton.setText(String.format(getResources().getString(R.string.viewCourse), course.getTotal_course_num()));
                    allCourseButton.setVisibility(View.VISIBLE);

                    // setCourse fills the card and returns the text later used as
                    // courseShareContent.
                    CourseSpreadLayout courseSpreadLayout = (CourseSpreadLayout)findViewById(R.id.courseLayout_view);
                    if (courseSpreadLayout!=null) {
                        courseShareContent = courseSpreadLayout.setCourse(UserInfoActivity.this.course);
                    }
                }
            }
        });
        subscriptions.add(getCourseSub);
        // Albums and the first page (0) of evaluations load for every viewer.
        presenter.loadUserAlbums(userid);
        presenter.loadEvaluations(userid, 0);
    }

    /**
     * Asks the server for the follow relation with userId. A failed request counts as not
     * followed, so the button offers to follow.
     */
    private void loadFollowShip(final String userId) {
        Subscription subscription = NetworkManager.getInstance().followWithCheck(userId)
                .subscribe(new HttpResponseSubscriber<FollowShip>() {
                    @Override
                    public void onSuccess(FollowShip data) {
                        setFollowShip(data);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        setFollowShip(null);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    /**
     * Called on the main thread when a profile edit posts UserInfoEditEvent. If the edited user is
     * the one shown, the owner layout is restored and the new data drawn; otherwise the visitor
     * bar is shown and the follow relation reloaded from cache and server. TextUtils.equals also
     * handles a null userid.
     */
    public void onEventMainThread(UserInfoEditActivity.UserInfoEditEvent event) {
        if (TextUtils.equals(event.user.getUser_id(), userid)) {
            editInfoLayout.setVisibility(View.VISIBLE);
            barLayout.setVisibility(View.VISIBLE);
            dialogButtonLayout.setVisibility(View.GONE);
            addFriendLayout.setVisibility(View.GONE);

            showUserInfo(event.user);
        } else {
            barLayout.setVisibility(View.VISIBLE);
            dialogButtonLayout.setVisibility(View.VISIBLE);

            DataHelper.getInstance().getFollowShip(app.getCurrentUser().getUser_id(), userid, new DatabaseCallBack<FollowShip>() {
                @Override
                public void onError(String result) {

                }

                @Override
                public void onSuccess(FollowShip data) {
                    setFollowShip(data);
                }
            });

            loadFollowShip(userid);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.dialogBtn:
                // Opens a one-to-one conversation with the viewed user as peer. A logged-out
                // viewer is sent to login and this screen closes.
                if (app.getAccount() != null) {
                    intent = new Intent(this, ConversationActivity.class);
                    intent.putExtra("conversation_type", "C2C");
                    intent.putExtra("peer", userid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startIntent(intent);
                } else {
                    openActivity(LoginActivity.class);
                    finish();
                }
                break;
            case R.id.addFriendBtn:
                if (app.getAccount() != null) {
                    // Not yet followed: follow. If the user is on the IM black list, it is first
                    // removed from it there and locally, and the follow is sent from the success
                    // callback. Already followed: a one-item SelectionDialog offers to unfollow,
                    // handled in onSelected. Logged-out viewers get nothing.
                    if (followShip == null) {
                        if (ProfileManager.getInstance().isInBlackList(userid)) {
                            final List<String> blackList = new ArrayList<>();
                            blackList.add(userid);
                            showLoading("");
                            TIMFriendshipManager.getInstance().delBlackList(blackList, new TIMValueCallBack<List<TIMFriendResult>>() {
                                @Override
                                public void onError(int i, String s) {
                                    hideLoading();
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                    ProfileManager.getInstance().removeFromBlackList(blackList);
                                    hideLoading();
                                    addFriend();
                                }
                            });

                            // Stops here so the follow is sent only after the black list removal
                            // succeeds; on error only the loading indicator is hidden.
                            return;
                        }
                        addFriend();
                    } else {
                        SelectionDialog.newInstance(deleteFollowItems, 0, null, false).show(getSupportFragmentManager(), SelectionDialog.TAG);
                    }
                }
                break;
            case R.id.editInfoBtn:
                // Editing needs a loaded profile; until one arrives the tap does nothing.
                if (user == null) {
                    return;
                }
                UserInfoEditActivity.start(this, user);
                break;
            case R.id.alleveluateBtn:
                intent = new Intent(this, EvaluateActivity.class);
                intent.putExtra("userid", userid);
                startIntent(intent);
                break;
            case R.id.courseLayout_view:
            case R.id.allCourseBtn:
                MobclickAgentEvent.onEvent(UserInfoActivity.this, "enter_course_list");

                // mode=app comes first so the token can be joined with &, e.g. USER_COURSE_URL +
                // "/42?mode=app&access_token=…". Without an account no token is added.
                String url = HttpConstants.USER_COURSE_URL + "/" + userid + "?mode=app";
                if (SelsaNixApp.instance.getAccount() != null) {
                    url += "&access_token=" + SelsaNixApp.instance.getAccount().getAccessToken();
                }
                openActivityWithExtra(WebActivity.class, "url", url);

                break;
            case R.id.btn_course_share:
                MobclickAgentEvent.onEvent(UserInfoActivity.this, "course_share");
                // URLDecoder.decode throws a checked exception, hence the try. If the course has
                // not loaded, course is null and the catch swallows the resulting exception, so no
                // dialog is shown.
                try {
                    ShareDialog dialog = new ShareDialog();

                    Share share = new Share();
                    share.setTitle(course.getTitle());
                    share.setContent(courseShareContent);
                    share.setShare_url(HttpConstants.COURSE_SHARE_URL + "/" + course.getId());
                    dialog.setShowSelsanix(false);
                    // The cover URL is decoded from UTF-8 URL encoding before it is used as the
                    // share image path.
                    share.setImagePath(URLDecoder.decode(course.getCover_small_url(), "UTF-8"));
                    dialog.setShare(share);
                    dialog.show(getSupportFragmentManager(), "ShareDialog");
                } catch (Exception e) {

                }
                break;
            case R.id.statusBtn:
                showOnlineStatusDialog();
                break;
            case R.id.leveldesc:
                // Opens the level description web page for the viewed user.
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", HttpConstants.USER_LEVEL + "/" + userid);
               startIntent(intent);
                break;
            case R.id.what:
                // Asks the server for the viewer's own verification status and routes it in
                // handleAuthStatus.
                checkUserAuth();
                break;
            case R.id.user_intimacy_icon:
                IntimacyMessageDialog intimacyMessageDialog = new IntimacyMessageDialog();
                intimacyMessageDialog.show(getSupportFragmentManager(), "IntimacyMessageDialog");
                break;
            case R.id.recordduration:
                // Takes the file name after the last "/", e.g. "…/voice/abc.amr" gives "abc.amr".
                // If that file is already cached it plays through showImage; otherwise the
                // presenter is asked to download voicePath.
                if (!StringUtil.isEmpty(voicePath)) {
                    String fileName = voicePath.substring(voicePath.lastIndexOf("/") + 1, voicePath.length());
                    File file = AndroidUtilities.getCacheFile(fileName);
                    if (!file.exists()) {
                        presenter.downloadImage(voicePath);
                    } else {
                        showImage(file.getAbsolutePath());
                    }
                }
                break;
            case R.id.allTopicBtn:
                // Opens the full topic list for the viewed user.
                intent = new Intent(this, MyTopicActivity.class);
                intent.putExtra("userid", userid);
                startIntent(intent);
                break;
        }
    }

    /**
     * Loading is shown and dismissed through the request's actions. The "status" field of the JSON
     * result is read as an int; a failed request does nothing.
     */
    private void checkUserAuth() {
        NetworkManager.getInstance().userAuthStatus(showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement data) {
                int status = data.getAsJsonObject().get("status").getAsInt();
                handleAuthStatus(status);

            }

            @Override
            public void onFailure(ApiException e) {

            }
        });
    }

    /**
     * Status 1 offers to bind a phone (confirm opens AccountSecurityActivity). 2 picks a page by
     * the shown user's auth_identity, 1 or 2, and any other identity does nothing. 3 and 4 open
     * the identity 1 and 2 pages directly, and 5 its own page. Any other status does nothing. Each
     * page URL carries the access token and is_redirect=0.
     */
    private void handleAuthStatus(int status) {
        switch (status) {
            case 1:
                showMessageDialog(getString(R.string.tip), getString(R.string.bind_phone), getString(R.string.bind_canel), getString(R.string.bind_cubmit), new MessageDialog.MessageDialogListener() {
                    @Override
                    public void confirm() {
                        launchActivity(AccountSecurityActivity.class);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            case 2:
                switch (user.getAuth_identity()) {
                    case 1:
                        String url = HttpConstants.AUTH_IDENTITY_1_URL + "?access_token=" + getApp().getAccount().getAccessToken() + "&is_redirect=0";
                        Intent intent = new Intent(UserInfoActivity.this, WebActivity.class);
                        intent.putExtra("url", url);
                        startIntent(intent);
                        break;
                    case 2:
                        String urlForeignTeaher = HttpConstants.AUTH_IDENTITY_2_URL + "?access_token=" + getApp().getAccount().getAccessToken() + "&is_redirect=0";
                        Intent intentForeignTeaher = new Intent(UserInfoActivity.this, WebActivity.class);
                        intentForeignTeaher.putExtra("url", urlForeignTeaher);
                        startIntent(intentForeignTeaher);
                        break;
                }
                break;
            case 3:
                String url = HttpConstants.AUTH_IDENTITY_1_URL + "?access_token=" + getApp().getAccount().getAccessToken() + "&is_redirect=0";
                Intent intent = new Intent(UserInfoActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                startIntent(intent);
                break;
            case 4:
                String urlForeignTeaher = HttpConstants.AUTH_IDENTITY_2_URL + "?access_token=" + getApp().getAccount().getAccessToken() + "&is_redirect=0";
                Intent intentForeignTeaher = new Intent(UserInfoActivity.this, WebActivity.class);
                intentForeignTeaher.putExtra("url", urlForeignTeaher);
                startIntent(intentForeignTeaher);
                break;
            case 5:
                String urlFT = HttpConstants.AUTH_STATUS_5_URL + "?access_token=" + getApp().getAccount().getAccessToken() + "&is_redirect=0";
                Intent intentFT = new Intent(UserInfoActivity.this, WebActivity.class);
                intentFT.putExtra("url", urlFT);
                startIntent(intentFT);
                break;
        }
    }

    /**
     * Looks up the platform dimension status_bar_height; returns 0 when the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Resolves the theme's actionBarSize and converts it to pixels for the current display;
     * returns 0 if the theme does not define it.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return actionBarHeight;

    }

    @Override
    public void showUserInfo(User model) {
        try {
            user = model;
            // The placeholder album is rebuilt now that user is known, so it carries this
            // profile's avatar URL rather than an empty one.
            if (isAlbumEmpty) {
                showAlbums(new ArrayList<UserAlbum>());
            }
            // Cleared because tags are appended again on every call.
            tagLayout.removeAllViews();
            // A logged-in viewer looking at someone else sees the chat bar; for the owner this is
            // skipped.
            if (app.getAccount() != null && model != null && model.getUser_id() != null && !model.getUser_id().equals("" + app.getAccount().getUserId())) {
                barLayout.setVisibility(View.VISIBLE);
                dialogButtonLayout.setVisibility(View.VISIBLE);
            }
            userName = model.getFull_name();
            nameText.setText(model.getFull_name());
            if (model != null) {
                // Gender 0 hides the icon, 1 shows male and -1 female; any other value leaves the
                // icon as it was.
                if (model.getGender() == 0) {
                    genderIcon.setVisibility(View.GONE);
                }
                if (model.getGender() == 1) {
                    genderIcon.setVisibility(View.VISIBLE);
                    genderIcon.setImageResource(R.drawable.male);
                }

                if (model.getGender() == -1) {
                    genderIcon.setVisibility(View.VISIBLE);
                    genderIcon.setImageResource(R.drawable.female);
                }
            }
            // The small avatar goes into the header image; the default avatar is used if loading
            // fails.
            Glide.with(getApplicationContext()).load(model.getAvatar_small()).crossFade().error(R.drawable.default_avatar_user).into(avatarImage);
            // Country name resolved from its code through FileReadUtil.
            countryText.setText(FileReadUtil.getCountryInfo(this, model.getCountry()).getName());

            // Statistics can be missing; then the previous counts stay. Chat hours are shown as a
            // decimal with an "h" suffix.
            if (model.getUser_statistics() != null) {
                charmText.setText(ToolsUtils.formatCount(model.getUser_statistics().getUser_score()));
                durationText.setText(ToolsUtils.formatDecimal(model.getUser_statistics().getChat_hours()) + "h");
                fansText.setText(ToolsUtils.formatCount(model.getUser_statistics().getFans_num()));
                followText.setText(ToolsUtils.formatCount(model.getUser_statistics().getFollow_num()));
            }

            // Languages split by type: type 0 goes to the mother-language list, every other type
            // to the second list; null entries are skipped. New adapters are set on each call.
            List<LanguageInfo> datas = model.getUser_language();
            List<LanguageInfo> list1 = new ArrayList<>();
            List<LanguageInfo> list2 = new ArrayList<>();
            // One layout param object is shared by all tag chips.
            final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
            if (datas != null) {
                for (LanguageInfo languageInfo : datas) {
                    if (languageInfo != null) {
                        if (languageInfo.getType() == 0) {
                            list1.add(languageInfo);
                        } else {
                            list2.add(languageInfo);
                        }
                    }
                }

                UserLanguagesAdapter mAdapter1 = new UserLanguagesAdapter(this, list1);
                UserLanguagesAdapter mAdapter2 = new UserLanguagesAdapter(this, list2);

                LanguagerManager groupLayoutManager1 = new LanguagerManager(this, LinearLayoutManager.HORIZONTAL, false);
                LanguagerManager groupLayoutManager2 = new LanguagerManager(this, LinearLayoutManager.HORIZONTAL, false);

                motherLanguageList.setAdapter(mAdapter1);
                motherLanguageList.setLayoutManager(groupLayoutManager1);
                motherLanguageList.setItemAnimator(null);

                secondLanguageList.setAdapter(mAdapter2);
                secondLanguageList.setLayoutManager(groupLayoutManager2);
                secondLanguageList.setItemAnimator(null);
            }

            introText.setText(model.getIntro());
            // A voice intro exists only when its length is positive. The label width grows with
            // length through SoundManager.getVoiceWidth, and the text shows the length with a '
            // mark, e.g. 12 gives "12'".
            if (model.getVoice_length() > 0) {
                introRecordLayout.setVisibility(View.VISIBLE);
                int width = SoundManager.getVoiceWidth(model.getVoice_length());
                recordDurationText.setWidth(width);
                recordDurationText.setText(model.getVoice_length() + "'");
                voicePath = model.getVoice();
            } else {
                introRecordLayout.setVisibility(View.GONE);
            }

            schoolText.setText(model.getSchool());
            specialtyText.setText(model.getSpecialty());
            workText.setText(model.getCompany());
            jobText.setText(model.getJob());

            List<Tag> tags = model.getUser_tag();
            // Each tag is inflated now but added through post, so the chip joins tagLayout on a
            // later main-thread pass. A null tag is inflated and then dropped.
            for (Tag tag : tags) {
                final View tagView = mInflater.inflate(R.layout.userinfo_item_tag, null);
                if (tag != null) {
                    TextView tagName = tagView.findViewById(R.id.tagName);
                    tagName.setText(tag.getTag_name());
                    tagLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            tagLayout.addView(tagView, params);
                        }
                    });
                }
            }

            // Online status -1 shows offline, 0 busy, 1 online; other values leave the button as
            // it was.
            if (-1 == model.getOnline_status()) {
                statusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_gray_bg4));
                statusButton.setText(R.string.offline);
            } else if (0 == model.getOnline_status()) {
                statusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_red_bg));
                statusButton.setText(R.string.busy);
            } else if (1 == model.getOnline_status()) {
                statusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_green_bg2));
                statusButton.setText(R.string.online);
            }

            // Counts default to 0 without statistics, e.g. eva_num 3 fills the viewevaluate format
            // with 3.
            int evaNums = model.getUser_statistics() != null ? model.getUser_statistics().getEva_num() : 0;
            int topicNums = model.getUser_statistics() != null ? model.getUser_statistics().getTopic_num() : 0;
            allEvaluateButton.setText(String.format(getResources().getString(R.string.viewevaluate), evaNums));
            allTopicButton.setText(String.format(getResources().getString(R.string.viewtopic), topicNums));

            // The presenter draws the level and badges into levelLayout, only when statistics
            // exist.
            if(model.getUser_statistics() != null) {
                presenter.showLevelAndBadges(levelLayout, model.getUser_badge(), model.getUser_statistics().getUser_level());
            }
            UserAuthIconUtil.showAuthIcon(getApplicationContext(), model, authIcon);
            // The verification line shows only for a positive auth identity; it is not hidden
            // again here.
            if (model.getAuth_identity() > 0) {
                authLine.setVisibility(View.VISIBLE);
                auth_name.setText(model.getAuth_name());
            }

            // The intimacy list appears only when it has at least one user.
            if (model.getIntimacy_list() != null && model.getIntimacy_list().getIntimacy_users() != null && model.getIntimacy_list().getIntimacy_users().size() > 0) {
                intimacyListView.setVisibility(View.VISIBLE);
                IntimacyUtil.showIntimacyUsers(intimacyUserLayout, model.getIntimacy_list(), LayoutInflater.from(this), this, 7);
            }
        } catch (Exception e) {
            Timber.e(e, "UserInfoActivity");
        }

    }

    @Override
    public void setFollowShip(FollowShip followShip) {
        this.followShip = followShip;
        addFriendLayout.setVisibility(View.VISIBLE);
        if (followShip == null) {
            addFriendText.setText(R.string.user_add_follow);
            addFriendText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.follow_icon1), null, null,
                    null);
        } else if (followShip.getFollowship() == 1) {
            addFriendText.setText(R.string.user_mutual_follow);
            addFriendText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.followed_icon1), null, null,
                    null);
        } else {
            addFriendText.setText(R.string.user_followed);
            addFriendText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.following_icon1), null, null,
                    null);
        }
    }

    @Override
    public void showImage(String path) {
        if (!isVoicePlaying) {
            SoundManager.getInstance().play(path, new SoundManager.MediaPlayerListener() {
                @Override
                public void onSoundPlayStart() {
                    isVoicePlaying = true;
                    playIcon.setImageDrawable(voiceAnimation);
                    voiceAnimation.start();
                }

                @Override
                public void onSoundPlayStop() {
                    isVoicePlaying = false;
                    playIcon.setImageResource(R.drawable.icon_voice_play3);
                    voiceAnimation.stop();
                }

                @Override
                public void onSoundPlayError() {
                    isVoicePlaying = false;
                    playIcon.setImageResource(R.drawable.icon_voice_play3);
                    voiceAnimation.stop();
                }
            });
        } else {
            SoundManager.getInstance().stop();
            playIcon.setImageResource(R.drawable.icon_voice_play3);
            voiceAnimation.stop();
            isVoicePlaying = false;
        }
    }

    /**
     * The owner gets the photo action dialog, whose choice comes back in OnSelectAction, without
     * delete while only the placeholder is shown. Any other viewer opens the gallery at the
     * current page.
     */
    private void showPhotoActions() {
        if (app.getAccount() != null && String.valueOf(app.getAccount().getUserId()).equals(userid)) {
            if (!isFinishing()) {
                SelectPhotoActionDialog dialog = new SelectPhotoActionDialog();
                if (isAlbumEmpty) {
                    dialog.setShowDel(false);
                }
                dialog.setContext(this);
                dialog.setPhotoDialogListener(this);
                dialog.show(getSupportFragmentManager(), "SelectReportDialog");
            }
        } else {
            GalleryActivity.start(UserInfoActivity.this, currentPosition, albumPaths);
        }
    }

    /**
     * Only the owner can change status; the choice arrives in OnSelectStatusAction.
     */
    private void showOnlineStatusDialog() {
        if (app.getAccount() != null && String.valueOf(app.getAccount().getUserId()).equals(userid)) {
            if (!isFinishing()) {
                SelectOnlineStatusDialog onlineStatusDialog = new SelectOnlineStatusDialog();
                onlineStatusDialog.setContext(this);
                onlineStatusDialog.setStatusListener(this);
                onlineStatusDialog.show(getSupportFragmentManager(), "SelectReportDialog");
            }
        }
    }

    @Override
    public void showLabels(List<Label> data) {
        hideLoading();
        if (!isFinishing()) {
            ReportResonDialog dialog = new ReportResonDialog();
            dialog.setResons(data);
            dialog.setReportResonListener(this);
            dialog.show(getSupportFragmentManager(), "ReportResonDialog");
        }
    }


    @Override
    public void showBlackList(List<User> data) {
        userList = data;
    }

    /**
     * Keeps currentPosition and the "n/total" counter in step with the pager.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page index 2 of five albums shows "3/5"; an empty list hides the counter.
            currentPosition = position;
            if (albums != null && albums.size() > 0) {
                photoNumText.setVisibility(View.VISIBLE);
                photoNumText.setText((position + 1) + "/" + albums.size());
            } else {
                photoNumText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 展示用户相册
     */
    @Override
    public void showAlbums(List<UserAlbum> resultData) {
        // Cleared first so a later cached result no longer overrides. Null data only marks the
        // album empty. An empty list gives one placeholder holding the avatar URL (or "" if no
        // profile yet) with the counter hidden. A non-empty list replaces albums, rebuilds
        // albumPaths and shows "1/n".
        awaitingAlbums = false;
        albumPaths.clear();
        albums.clear();
        if (resultData != null) {
            if (resultData.isEmpty()) {
                // Placeholder entry: no id and no path, only the avatar as photo_original.
                UserAlbum album = new UserAlbum();
                album.setPhoto_original(user == null ? "" : user.getAvatar_original());
                albums.add(album);
                albumPaths.add(user == null ? "" : user.getAvatar_original());
                isAlbumEmpty = true;
            }
            // The else branch below runs for an empty list, after the placeholder was added; the
            // non-empty branch clears the list again before filling it.
            if (resultData != null && resultData.size() > 0) {
                isAlbumEmpty = false;
                albums.clear();
                for (UserAlbum album : resultData) {
                    albumPaths.add(album.getPhoto_original());
                }
                photoNumText.setVisibility(View.VISIBLE);
                photoNumText.setText("1/" + resultData.size());
                albums.addAll(resultData);
            } else {
                isAlbumEmpty = true;
                photoNumText.setVisibility(View.GONE);
            }
            albumAdapter.notifyDataSetChanged();
        } else {
            isAlbumEmpty = true;
        }
    }

    /**
     * 用返回的相册图片替换相同本地路径的图片
     */
    @Override
    public void showAlbumPhoto(UserAlbum data) {
        // Called with the server's result for one uploaded photo. The album whose local path
        // equals data's path is replaced by it. Entries with neither a user id nor a local path
        // (the placeholder) are removed. data.getPath() must be non-null.
        if (data != null) {
            // While only the placeholder is present it is dropped first.
            if (isAlbumEmpty) {
                albums.clear();
            }
            if (albums != null && albums.size() > 0) {
                for (int i = 0; i < albums.size(); i++) {
                    UserAlbum userAlbum = albums.get(i);
                    // Local entries are matched by path, e.g. an entry with path "/sdcard/a.jpg"
                    // is replaced by the server album whose path is "/sdcard/a.jpg".
                    if (userAlbum.getPath() != null && data.getPath().equals(userAlbum.getPath())) {
                        albums.set(i, data);
                    } else {
                        if (userAlbum.getUser_id() == null && userAlbum.getPath() == null) {
                            albums.remove(i);
                        }
                    }
                }
            }
            // The pager rebuilds every page (see getItemPosition), so replaced entries show their
            // server image.
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEvaluations(List<Evaluate> data) {
        if (data != null && data.size() > 0) {
            evaluateListLayout.setVisibility(View.VISIBLE);
            noEvaluateText.setVisibility(View.GONE);
            evaluateLine.setVisibility(View.GONE);
            allEvaluateButton.setVisibility(View.VISIBLE);

            List<Evaluate> showDatas = new ArrayList<>();
            if (data.size() >= 2) {
                showDatas.add(data.get(0));
                showDatas.add(data.get(1));

                addEvaluateViews(showDatas);
            } else {
                addEvaluateViews(data);
            }
        } else {
            evaluateLine.setVisibility(View.VISIBLE);
            allEvaluateButton.setVisibility(View.GONE);
            evaluateListLayout.setVisibility(View.GONE);
            noEvaluateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one row per evaluation: appraiser avatar and name, comment, language name and
     * relative time. Each row is added to evaluateListLayout through post.
     */
    public void addEvaluateViews(List<Evaluate> datas) {
        for (int i = 0; i < datas.size(); i++) {
            Evaluate evaluate = datas.get(i);
            final View itemView = mInflater.inflate(R.layout.item_evaluate, null);
            CircleImageView avatat = itemView.findViewById(R.id.avatar);
            TextView name = itemView.findViewById(R.id.name);
            TextView score = itemView.findViewById(R.id.score);
            TextView language = itemView.findViewById(R.id.language);
            TextView time = itemView.findViewById(R.id.time);
            TextView content = itemView.findViewById(R.id.content);

            User appraiserProfile = evaluate.getAppraiser_profile();
            Glide.with(getApplicationContext()).load(appraiserProfile.getAvatar_original()).crossFade().error(R.drawable.default_avatar_user).into(avatat);
            name.setText(appraiserProfile.getFull_name());
            content.setText(evaluate.getComment());

            // An unknown language id gives null and leaves the language label blank.
            LanguageInfo languageInfo = FileReadUtil.getLanguageInfo(this, evaluate.getLanguage_id());
            // created_at must match "yyyy-MM-dd HH:mm:ss"; if parsing fails the stack trace is
            // printed and the time stays blank.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                time.setText(DateUtil.formatTime(sdf.parse(evaluate.getCreated_at()).getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (languageInfo != null) {
                language.setText(languageInfo.getFull_name());
            }

            // Scores 1 to 5 map to very dissatisfied through very satisfied; other scores leave
            // the label blank.
            switch (evaluate.getScore()) {
                case 1:
                    score.setText(R.string.verydissatisfied);
                    break;
                case 2:
                    score.setText(R.string.notsatisfied);
                    break;
                case 3:
                    score.setText(R.string.general);
                    break;
                case 4:
                    score.setText(R.string.satisfaction);
                    break;
                case 5:
                    score.setText(R.string.verysatisfied);
                    break;
            }

            evaluateListLayout.post(new Runnable() {
                @Override
                public void run() {
                    evaluateListLayout.addView(itemView);
                }
            });
        }
    }

    public void showTopic(Topic topic) {
        // Fills topicView with one topic; a null topic is ignored and exceptions while updating
        // the view are swallowed.
        if (topic != null) {
            try {
                topicView.setT(topic);
                topicView.updateView();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void OnSelectModer(int showPosition) {
        try {
            if (showPosition == 0) {
                showLoading("");
                presenter.loadLabels();
            } else if (1 == showPosition) {
                List<String> addUserids = new ArrayList<>();
                addUserids.add(userid);
                presenter.addToBlackList(addUserids, new UserInfoPresenter.AddBlackListListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else if (2 == showPosition) {
                List<String> addUserids = new ArrayList<>();
                addUserids.add(userid);
                presenter.removeFromBlackList(addUserids, new UserInfoPresenter.RemoveBlackListListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void OnSelectReson(Label reson) {
        presenter.reportUser(userid, reson);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_userinfo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The only option of the unfollow dialog, so its index is 0.
     */
    public static final int[] deleteFollowItems = new int[]{R.string.delete_follow};

    Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.userinfo_more:
                    String url = HttpConstants.USER_SHARE_URL + "/" + user.getUser_id();
                    ShareDialog dialog = new ShareDialog();
                    dialog.setShowSelsanix(true);
                    dialog.setSelectShareModeListener(UserInfoActivity.this);
                    dialog.setSelectReportDialogListener(UserInfoActivity.this);
                    Share share = new Share();

                    String shareTitleFormat = UserInfoActivity.this.getString(R.string.share_user_title);
                    String shareConentFormat = UserInfoActivity.this.getString(R.string.share_user_content);

                    share.setTitle(String.format(shareTitleFormat, user.getFull_name()));
                    share.setContent(String.format(shareConentFormat, user.getFull_name()));
                    share.setShare_url(url);
                    share.setData_type(1);
                    share.setShareData(user);
                    if (user.getAvatar_original() != null) {
                        share.setImagePath(user.getAvatar_original());
                    } else {
                        // Without an avatar URL, the default avatar is written as
                        // default_avatar.png beside a freshly created image file. An existing
                        // file is reused.
                        Bitmap headImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_user);
                        // createImageFile only supplies the app's image folder: everything up to
                        // and including the last "/" is kept and default_avatar.png appended.
                        String fileImagePath = AndroidUtilities.createImageFile().getAbsolutePath();
                        String defalutImagePath = fileImagePath.substring(0, fileImagePath.lastIndexOf("/") + 1) + "default_avatar.png";
                        File defaultAvartal = new File(defalutImagePath);
                        if (!defaultAvartal.exists()) {
                            try {
                                // If saving fails, no file path is set and the share has no image.
                                ImageUtil.saveBitmap(defalutImagePath, false, headImage);
                                share.setFilePath(defalutImagePath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            share.setFilePath(defalutImagePath);
                        }
                    }
                    dialog.setShare(share);
                    // Profile and black-list options appear only when a logged-in viewer looks at
                    // someone else; remove-from-black-list is added when that user is on the local
                    // black list.
                    if (getApp().getCurrentUser() != null && !getApp().getCurrentUser().getUser_id().equals(userid)) {
                        dialog.setShowProfile(true);

                        if (ProfileManager.getInstance().isInBlackList(userid)) { //当前用户在黑名单中
                            dialog.setRemoveBlackList(true);
                        }
                    } else if (getApp().getCurrentUser() != null) {
                    }
                    dialog.show(getSupportFragmentManager(), "ShareDialog");
                    break;
            }
            return false;
        }
    };

    @Override
    public void OnSelectAction(int action) {
        if (action == 0) {
            UserAlbum album = albums.get(currentPosition);
            presenter.deletePhoto(album.getId());
        } else if (1 == action) {
            // The album may have changed since it was loaded (photos added, deleted).
            albumPaths.clear();
            // Placeholder and local entries contribute their photo_original, which for a local
            // photo may be null.
            for (UserAlbum album : albums) {
                albumPaths.add(album.getPhoto_original());
            }
            GalleryActivity.start(this, currentPosition, albumPaths);
        } else if (3 == action) {//从相册
            startActivityForResult(new Intent(this, ChoosePictureActivity.class), 1);
        } else if (2 == action) {//添加拍照
            try {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes into this file through EXTRA_OUTPUT; capturePath keeps it for
                // onActivityResult. If no file is created the camera still opens without an output
                // path.
                File photo = AndroidUtilities.createImageFile();
                if (photo != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photo));
                    capturePath = photo.getAbsolutePath();
                }
                startActivityForResult(intent,
                        0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showTopics(List<Topic> data) {
        topics.addAll(data);
        if (data != null && data.size() > 0) {
            topicView.setVisibility(View.VISIBLE);
            allTopicButton.setVisibility(View.VISIBLE);
            noTopicText.setVisibility(View.GONE);
            if (data.size() >= 1) {
                showTopic(data.get(0));
            }
        } else {
            noTopicText.setVisibility(View.VISIBLE);
            allTopicButton.setVisibility(View.GONE);
            topicView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the first topic. The hide is saved locally, the counter drops by one per hidden topic
     * from the user's statistics and never goes below 0 (for example 5 becomes 4, then 3), and
     * the next cached topic is
     * shown if there is one.
     */
    @Override
    public void onTopicHidden(Topic topic) {
        if (topics != null && topics.size() > 0) {
            // Playback of the topic being hidden is stopped before the view switches to another
            // topic.
            stop();

            // The hide is saved with the topic's owner id and topic id.
            HideTopic hideTopic = new HideTopic();
            hideTopic.setUser_id(topic.getUser_id() + "");
            hideTopic.setBroadcast_id(topic.getId());
            DataHelper.getInstance().saveHideTopic(hideTopic);

            int nums = 0;
            hiddenTopicNum++;
            if(user.getUser_statistics() != null) {
                nums = user.getUser_statistics().getTopic_num() - hiddenTopicNum;
                if(nums < 0) nums = 0;
            }
            allTopicButton.setText(String.format(getResources().getString(R.string.viewtopic), nums));
            noTopicText.setVisibility(View.GONE);
            allTopicButton.setVisibility(View.VISIBLE);
            topicView.setVisibility(View.VISIBLE);
            // Index 0 is the topic on screen, so removing it advances to the next cached one.
            topics.remove(0);
            if (topics.size() >= 1) {
                showTopic(topics.get(0));
            } else {
                noTopicText.setVisibility(View.VISIBLE);
                allTopicButton.setVisibility(View.GONE);
                topicView.setVisibility(View.GONE);
            }
        } else {
            noTopicText.setVisibility(View.VISIBLE);
            allTopicButton.setVisibility(View.GONE);
            topicView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPhotoDeleted(int data) {
        Iterator<UserAlbum> iterator = albums.listIterator();
        while (iterator.hasNext()) {
            UserAlbum album = iterator.next();
            if(album.getId() == data) {
                iterator.remove();
            }
        }

        if (albums != null && albums.size() > 0) {
            photoNumText.setVisibility(View.VISIBLE);
            photoNumText.setText("1" + "/" + albums.size());
        } else {
            photoNumText.setVisibility(View.GONE);
            UserAlbum album = new UserAlbum();
            album.setPhoto_original(user.getAvatar_original());
            albums.add(album);
            isAlbumEmpty = true;
        }
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnSelectStatusAction(int action) {
        // Action 0 sends status 0 and shows busy (as a loaded profile shows 0), and 1 shows
        // online. The button changes without waiting for the presenter.
        if (action == 0) {
            // Status is sent through the presenter and the button updated immediately.
            presenter.setStatus(0);
            statusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_red_bg));
            statusButton.setText(getString(R.string.busy));
        } else if (1 == action) {
            presenter.setStatus(1);
            statusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_green_bg2));
            statusButton.setText(getString(R.string.online));
        }
    }

    @Override
    public void selectMode(int mode) {
        if (Constants.ShareMode.SelsaNix.getValue() == mode) {
            Intent intent = new Intent(this, SelectUserOrGroupActivity.class);
            startActivityForResult(intent, 14);
        }
    }

    private void stop() {
        // Stops topicView's playback; called from onStop and before a topic is hidden.
        topicView.stop();
    }

    @Override
    protected boolean handleBack() {
        if(backToMain) {
            returnToActivity(MainActivity.class);
            finish();
            return true;
        }
        return super.handleBack();
    }

    /**
     * Sends the follow request with loading shown. Success stores the new relation and shows a
     * toast; failure resets the button to not followed.
     */
    private void addFriend() {
        Subscription subscription = NetworkManager.getInstance().followWithAdd(userid, showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<FollowShip>() {
                    @Override
                    public void onSuccess(FollowShip data) {
                        setFollowShip(data);
                        showToast(getString(R.string.add_follow_succeeded));
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        setFollowShip(null);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onSelected(int selectionIndex, int[] resId, int id, Bundle bundle) {
        Subscription subscription = NetworkManager.getInstance().followWithCancel(userid, showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        setFollowShip(null);
                        showToast(getResources().getString(R.string.delete_follow_succeeded));
                    }

                    @Override
                    public void onFailure(ApiException e) {

                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Shows one page per album entry. Each page has a shadow sized to the status bar plus the
     * action bar, and a tap opens the photo actions.
     */
    class AlbumPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public AlbumPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Zero pages while albums is empty.
            return albums != null && !albums.isEmpty() ? albums.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
            // inserts, replacements and deletions in albums show up at once.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page root is the FrameLayout inflated in instantiateItem.
            return view == ((FrameLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.userinfo_pager_item, container, false);
            ImageView top = itemView.findViewById(R.id.topshadowIv);
            // The top shadow covers the status bar and the action bar, e.g. 168 px + 72 px gives a
            // 240 px shadow.
            int height = getActionBarHeight() + getStatusBarHeight();
            top.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
            ImageView imageView = itemView.findViewById(R.id.bg);
            // With no albums the avatar from user is loaded instead.
            if (albums == null || albums.isEmpty()) {
                Glide.with(getApplicationContext()).load(user.getAvatar_original()).crossFade().error(R.drawable.default_avatar_user).into(imageView);
            } else {
                // A local path is shown only while its file exists; otherwise, and for server
                // entries, photo_original is loaded. Failures show the default avatar.
                if (albums.get(position).getPath() != null) {
                    File file = new File(albums.get(position).getPath());
                    if (file != null && file.exists()) {
                        Glide.with(getApplicationContext()).load(albums.get(position).getPath()).crossFade().error(R.drawable.default_avatar_user).into(imageView);
                    } else {
                        Glide.with(getApplicationContext()).load(albums.get(position).getPhoto_original()).crossFade().error(R.drawable.default_avatar_user).into(imageView);
                    }
                } else {
                    Glide.with(getApplicationContext()).load(albums.get(position).getPhoto_original()).crossFade().error(R.drawable.default_avatar_user).into(imageView);
                }
            }
            container.addView(itemView);
            // Tapping the photo opens the actions for the owner or the gallery for visitors.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPhotoActions();
                }
            });
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page created in instantiateItem.
            container.removeView((FrameLayout) object);
        }
    }

    /**
     * Path of the file the camera writes into, set when the camera is opened and read back for
     * request 0.
     */
    String capturePath = null;

    @Override
    public void player(Topic topic, TopicView view) {

    }

    @Override
    public void nowOperView(Topic data) {
        // the topic a share to a chat (request 13) sends
        presenter.setTopic(data);
    }

    @Override
    public void removeData(Topic topic) {
        onTopicHidden(topic);
    }

    @Override
    public void updateView() {
        if (topicView != null) {
            topicView.updateView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 13 topic message, 14 user card from selectMode, 1 picker, 0 camera.
        if (resultCode == RESULT_OK) {
            // Only successful results are handled; a cancelled picker or camera changes nothing.
            switch(requestCode) {
                case 13:
                    String type = data.getStringExtra("type");
                    Parcelable parcelable = data.getParcelableExtra("data");
                    presenter.sendTopicMessage(type, parcelable);
                    break;
                case 14:
                    // Case 14 reuses the variables declared in case 13 and sends the shown profile
                    // as a card.
                    type = data.getStringExtra("type");
                    parcelable = data.getParcelableExtra("data");
                    presenter.sendUserCard(type, parcelable, user);
                    break;
                case 1:
                    // Paths of the picked photos. Each becomes an album entry holding only its
                    // local path, so showAlbumPhoto can match it later.
                    List<String> datas = data.getStringArrayListExtra("data");
                    // The placeholder is removed before the picked photos go in front. The picked
                    // photos are then handed to the presenter for upload.
                    if (isAlbumEmpty) {
                        albums.clear();
                        isAlbumEmpty = false;
                    }
                    List<UserAlbum> datas1 = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i++) {
                        UserAlbum album = new UserAlbum();
                        album.setPath(datas.get(i));
                        datas1.add(album);
                    }
                    // Picked photos go in front, e.g. three existing photos plus two picked give
                    // five with the new ones at pages 0 and 1, and the counter shows "1/5".
                    albums.addAll(0, datas1);
                    albumAdapter.notifyDataSetChanged();
                    if (albums != null && albums.size() > 0) {
                        photoNumText.setVisibility(View.VISIBLE);
                        photoNumText.setText("1" + "/" + albums.size());
                    } else {
                        photoNumText.setVisibility(View.GONE);
                    }
                    presenter.uploadAlbumPhotos(datas1);
                    break;
                case 0:
                    // The captured file is decoded, turned by its EXIF rotation and re-saved. It
                    // is then placed first in the album list before upload.
                    Bitmap bm = Bimp.decodeBitmap(capturePath);
                    // Rotation is read from the file's EXIF data; a degree of 0 leaves the bitmap
                    // as decoded.
                    if (capturePath != null) {
                        int degree = ImageUtil.getExifRotation(capturePath);
                        if (degree != 0) {
                            bm = ImageUtil.rotateBitmap(bm, degree);
                        }
                    }
                    try {
                        ImageUtil.saveBitmap(capturePath, false, bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (capturePath != null) {
                        // The captured photo becomes the first album entry, replacing the
                        // placeholder if it was the only one.
                        UserAlbum album = new UserAlbum();
                        album.setPath(capturePath);
                        if (isAlbumEmpty) {
                            albums.clear();
                            isAlbumEmpty = false;
                        }
                        albums.add(0, album);
                        albumAdapter.notifyDataSetChanged();
                        if (albums != null && albums.size() > 0) {
                            photoNumText.setVisibility(View.VISIBLE);
                            photoNumText.setText("1" + "/" + albums.size());
                        } else {
                            photoNumText.setVisibility(View.GONE);
                        }
                        // subList(0, 1) is the new photo alone, so only it is uploaded; the list
                        // is a view onto albums.
                        presenter.uploadAlbumPhotos(albums.subList(0, 1));
                    }
                    break;
            }
        }
    }
}
