/*
 * Shows a refreshable topic feed that pages in both directions, with list headers for one
 * recommended user and for an upload draft. A pull-down requests the first feed page and the
 * recommended topics. It also requests a recommended user when none is held. TopicFeedMapper turns
 * each topic page into adapter rows and splices recommended topics in at fixed topic counts. The
 * recommended-user header follows currentUser: bindRecoUser shows or empties it, and
 * followRecoUser follows that user and then loads the next one after a delay. Upload progress
 * arrives through EventBus events and onResume, which attach, remove or refresh the draft header.
 */
package cc.selsanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.AccountSecurityActivity;
import cc.selsanix.activity.DiscoverFriendActivity;
import cc.selsanix.activity.FilterLanguageActivity;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.TopicLabelOrUserSearchActivity;
import cc.selsanix.activity.TopicListActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.TopicFeedAdapter;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.ImageDialog;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.SelectAuthTypeDialog;
import cc.selsanix.component.UploadDraftLayout;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.listener.OnBothRefreshListener;
import cc.selsanix.component.recyclervew.listener.OnScrollPositionVisiableListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.component.recyclervew.widget.TopicFeedDecoration;
import cc.selsanix.datacenter.model.AttentionEventBusResult;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.datacenter.model.TopicRecommand;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.upload.LLUploadManager;
import cc.selsanix.upload.UploadModel;
import cc.selsanix.utils.HideTopicManager;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.UserUtil;
import cc.selsanix.utils.UserAuthIconUtil;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Acts as its own click listener, auth-type dialog listener and two-way refresh listener, so the
 * recycler manager, header views and dialogs all call back into this one instance.
 */
public class AttentionFragment extends BaseFragment implements View.OnClickListener,SelectAuthTypeDialog.SelectAuthDialogListener,
        OnBothRefreshListener {
    private View rootView;
    private UploadDraftLayout draftLayout;
    private BaseActivity baseActivity;
    /**
     * Set by the first onViewCreated; later view recreations reuse rootView and only rebind the
     * recommended user instead of building the list again.
     */
    private boolean viewInitialized = false;
    /**
     * Key of a first-run flag that defaults to true, so the guide dialog shows on the first
     * initView only; after that the flag is stored as false.
     */
    private String attentionPrefKey = "my_attention";
    private TopicFeedAdapter feedAdapter;
    private RefreshRecyclerAdapterManager<TopicFeedAdapter.FeedSinglePartDefinition> recyclerManager;
    /**
     * Updated by the scroll listener; a value of 0 or 1 counts as being on the first page for
     * isFirstPage and for the onResume refresh check.
     */
    private int firstVisiblePosition = 0;
    /**
     * One-shot flag set from outside; onResume clears it before deciding whether to refresh.
     */
    private boolean refreshOnResume;
    private View recoFriendView;
    private View statusView;
    private View failedIcon;
    private ProgressBar progressBar;
    private ImageView followIcon;
    /**
     * User shown in the recommendation header, or null when none is shown. While it is null, view
     * recreation and pull-down request a new user, and taps on the header are ignored.
     */
    private User currentUser;
    private LinearLayoutManager layoutManager;
    /**
     * The mapper reads this list before observeOn switches to the main thread, so reads may happen
     * on another thread than the replacement in setRecommendList; the copy-on-write list keeps
     * those reads consistent.
     */
    private List<TopicRecommand> recommendList = new CopyOnWriteArrayList<TopicRecommand>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the settings item.
        setHasOptionsMenu(true);
        // Paired with unregister in onDestroy, so events reach the fragment for as long as the
        // instance lives, including while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Opens the language filter screen for a result under request code 2000.
                Intent intent = new Intent(baseActivity, FilterLanguageActivity.class);
                startActivityForResult(intent, 2000);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view destruction so that the list, headers and adapter
        // survive; the activity reference is captured only on this first inflation.
        if (rootView == null) {
            baseActivity = ((BaseActivity) getActivity());
            rootView = inflater.inflate(R.layout.fragment_attention, null);
        } else {
            rootView.requestLayout();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First creation builds the list. Later ones rebind the header from currentUser and
        // request a recommendation at once if none is held.
        if (!viewInitialized) {
            viewInitialized = true;
            initView(view);
        } else if (view != null) {
            bindRecoUser(currentUser);
            if (currentUser == null) {
                loadRecoFriend(0);
            }
            view.requestLayout();
        }
    }

    /**
     * Passes follow-state changes raised elsewhere to the adapter so feed rows show them; ignored
     * until initView has created the adapter.
     */
    public void onEventMainThread(UserInfoWithFollowshipItem.SyncFollowShipEvent responseEvent) {
        if (feedAdapter != null) {
            feedAdapter.updateUserFollowship(responseEvent);
        }
    }

    /**
     * Builds the list once, in this order: scroll handling for playing media, the adapter and page
     * subscribers, the manager, the headers, the first-run tips, and then the first refresh.
     * initDraftLayout must run after recyclerManager exists, because it hands the manager to the
     * draft layout and adds the recommendation header to it.
     */
    private void initView(View rootView) {
        RefreshRecyclerView recyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Stops playback once the row holding the playing media leaves the visible range
                // entirely. For example, with the media at position 4, scrolling so that positions
                // 6 to 12 are visible stops it.
                if (feedAdapter.getCurrentPlayingMediaContainer() != null) {
                    if (layoutManager.findFirstVisibleItemPosition() > layoutManager.getPosition(feedAdapter.getCurrentPlayingMediaContainer())
                            || layoutManager.findLastVisibleItemPosition() < layoutManager.getPosition(feedAdapter.getCurrentPlayingMediaContainer())) {
                        feedAdapter.stopMedia();
                    }
                }
            }
        });
        feedAdapter = new TopicFeedAdapter(this.getSuperActivity());
        HttpResponseSubscriber loadMoreSubscriber = new HttpResponseSubscriber<ListResult<TopicFeedAdapter.FeedSinglePartDefinition>>() {
            @Override
            public void onSuccess(ListResult<TopicFeedAdapter.FeedSinglePartDefinition> loadMoreResult) {
                // Empty pages are ignored, so a load-more that returns nothing leaves the list
                // unchanged.
                if (!loadMoreResult.getResp_data().isEmpty()) {
                    feedAdapter.addData(loadMoreResult.getResp_data());
                }
            }
        };
        HttpResponseSubscriber pullSubscriber = new HttpResponseSubscriber<ListResult<TopicFeedAdapter.FeedSinglePartDefinition>>() {
            @Override
            public void onSuccess(ListResult<TopicFeedAdapter.FeedSinglePartDefinition> pullResult) {
                // An empty first page does not clear the list; the previous rows stay visible.
                if (!pullResult.getResp_data().isEmpty()) {
                    feedAdapter.setData(pullResult.getResp_data());
                }
            }
        };
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // BOTH mode turns on pull-down and load-more. This fragment supplies the requests through
        // onPullDown and onLoadMore, and the two subscribers above apply their results.
        recyclerManager = new RefreshRecyclerAdapterManager<TopicFeedAdapter.FeedSinglePartDefinition>(feedAdapter, layoutManager)
                .setMode(RecyclerMode.BOTH)
                .setLoadMoreSubscriber(loadMoreSubscriber)
                .setLoadPullSubscriber(pullSubscriber)
                .setOnBothRefreshListener(this)
                .addItemDecoration(new TopicFeedDecoration())
                .addOnScrollListener(new OnScrollPositionVisiableListener() {
                    @Override
                    public void onscroll(int position, int positionOffset) {
                        // Tracks the top visible position for isFirstPage and the onResume refresh
                        // check.
                        firstVisiblePosition = position;
                    }
                }).into(recyclerView, getSuperActivity());
        rootView.findViewById(R.id.user_button_search_user).setOnClickListener(this);
        rootView.findViewById(R.id.follow_button_collection).setOnClickListener(this);
        initDraftLayout();
        // Shows the guide dialog only while the stored flag is still true, then clears the flag
        // first, so a crash in showTips cannot repeat it.
        if (SharedPreferencesUtil.getBoolean(getActivity(), attentionPrefKey, true)) {
            SharedPreferencesUtil.putBoolean(getActivity(), attentionPrefKey, false);
            showTips();
        }

        // Starts the initial load; the draft header follows right after if an upload task is
        // already pending.
        recyclerManager.autoRefresh();
        addDraftHeaderIfReady();
    }

    private void addDraftHeaderIfReady() {
        // Attaches the draft header only when it exists, is detached by both its parent and its
        // own flag, and an upload task is pending. Because of these checks, repeated calls from
        // onResume, initView and upload events never add it twice.
        if (draftLayout != null && draftLayout.getParent() == null && !draftLayout.isHasParent() && LLUploadManager.getInstance().hasUploadTask()) {
            recyclerManager.addHeaderView(draftLayout);
            draftLayout.init();
        }
    }

    @Override
    public void onLoadMore() {
        // Without a next-page cursor from the last mapped result, nothing is requested, which ends
        // paging.
        if (recyclerManager.getNextPage() != null) {
            // Mapping with isPull false makes the mapper continue its recommendation count from
            // the rows already in the adapter.
            Subscription loadMoreSubscription = recyclerManager.getMoreSubscribe(NetworkManager.getInstance().getTopicNextPage(recyclerManager.getNextPage())
                    .map(new TopicFeedMapper(false))
                    .observeOn(AndroidSchedulers.mainThread()));
            subscriptions.add(loadMoreSubscription);
        }
    }

    @Override
    public void onPullDown() {
        // Mapping with isPull true starts the recommendation count at zero, because the page
        // replaces the whole list.
        Subscription pullSubscription = recyclerManager.getPullSubscribe(NetworkManager.getInstance().loadTopicList("3")
                .map(new TopicFeedMapper(true))
                .observeOn(AndroidSchedulers.mainThread()));
        subscriptions.add(pullSubscription);
        // Requests a recommended user only when none is bound, so refreshing keeps the one on
        // screen.
        if (currentUser == null) {
            loadRecoFriend(0);
        }
        // Requested independently of the feed page, so the mapper for this pull may still see the
        // previous recommendList.
        Subscription subscription = NetworkManager.getInstance().loadRecAttentionTopics().subscribe(
                new HttpResponseSubscriber<ListResult<TopicRecommand>>() {
                    @Override
                    public void onSuccess(ListResult<TopicRecommand> pullResult) {
                        if (pullResult != null && pullResult.getResp_data().size() > 0) {
                            List<TopicRecommand> pullData = pullResult.getResp_data();
                            // Stamps each label with the id of its topic so that every label
                            // carries its owning topic.
                            for (int i = 0; i < pullData.size(); i++) {
                                TopicRecommand recommand = pullData.get(i);
                                List<TopicLabel> lables = recommand.getTopic().getTopic_poly();
                                if (lables != null && lables.size() > 0) {
                                    for (TopicLabel lab : lables) {
                                        lab.setTopic_id(recommand.getTopic().getId());
                                    }
                                }
                            }
                            // Hidden topics are dropped before the list is stored, so they are
                            // never spliced into the feed.
                            HideTopicManager.getInstance().filterHiddenRecommands(pullData);
                            setRecommendList(pullData);
                        }
                    }

                    @Override
                    protected boolean isShowToast() {
                        return false;
                    }
                });
        subscriptions.add(subscription);
    }


    /**
     * Added through the child fragment manager with commitAllowingStateLoss, so a call after state
     * is saved does not throw; the dialog may then be missing after a restore.
     */
    private void showTips() {
        ImageDialog imageDialog = ImageDialog.getInstance("", R.mipmap.guide_image_content, 1);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(imageDialog, "AImageDialog");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops whenever the fragment stops, not only when the row scrolls away.
        feedAdapter.stopMedia();
    }

    private void initDraftLayout() {
        // Inflated without a parent and hidden. It becomes a header only through
        // addDraftHeaderIfReady or an upload event with status 5.
        draftLayout = (UploadDraftLayout) LayoutInflater.from(baseActivity).inflate(R.layout.layout_upload_draft, null);
        draftLayout.setRecyclerViewManager(recyclerManager);
        draftLayout.setVisibility(View.GONE);
        // Adds the recommendation header during initView, before any draft header can be attached.
        initRecoFriendView();
    }

    private void initRecoFriendView() {
        recoFriendView = LayoutInflater.from(getContext()).inflate(R.layout.layout_reco_friend, null);
        recyclerManager.addHeaderView(recoFriendView);
        recoFriendView.findViewById(R.id.tv_more).setOnClickListener(this);
        // Progress, failure and status views are cached for followRecoUser, which switches them
        // during a follow request.
        progressBar = (ProgressBar) recoFriendView.findViewById(R.id.message_sending_progressbar);
        failedIcon = recoFriendView.findViewById(R.id.message_sending_failed_icon);
        failedIcon.setOnClickListener(this);
        statusView = recoFriendView.findViewById(R.id.message_send_status);
    }

    /**
     * Returns quietly if the header is not built yet, for example when a recommendation result
     * arrives before initView.
     */
    public void showNoRecommend() {
        if (recoFriendView == null) {
            return;
        }
        recoFriendView.findViewById(R.id.layout_no_reco).setVisibility(View.VISIBLE);
        recoFriendView.findViewById(R.id.layout_item_discover_friend).setVisibility(View.GONE);
        recoFriendView.findViewById(R.id.tv_to_know).setOnClickListener(this);
    }

    public void bindRecoUser(User user) {
        // A null user, or one without an id, counts as no recommendation and clears currentUser.
        // Otherwise the user is stored even before the header exists, so onViewCreated can bind it
        // later.
        if (user == null || user.getUser_id() == null) {
            showNoRecommend();
            currentUser = null;
        } else {
            currentUser = user;
            if (recoFriendView == null) {
                return;
            }
            recoFriendView.findViewById(R.id.layout_no_reco).setVisibility(View.GONE);
            recoFriendView.findViewById(R.id.layout_item_discover_friend).setVisibility(View.VISIBLE);
            ((TextView) recoFriendView.findViewById(R.id.name)).setText(user.getFull_name());
            ((TextView) recoFriendView.findViewById(R.id.tv_certify_info)).setText(user.getAuth_name());
            UserAuthIconUtil.showAuthIcon(getContext(), user, (ImageView) recoFriendView.findViewById(R.id.auth_identity));
            followIcon = (ImageView) recoFriendView.findViewById(R.id.iv_add_attention);
            followIcon.setVisibility(View.VISIBLE);
            // Clears any progress or failure state left from a previous follow.
            statusView.setVisibility(View.GONE);
            // The icon depends only on whether a followship object is present, not on its
            // contents.
            if (user.getFollowship() == null) {
                followIcon.setImageResource(R.drawable.user_button_follow);
            } else {
                followIcon.setImageResource(R.drawable.following_icon1);
            }
            recoFriendView.findViewById(R.id.layout_add_attention).setOnClickListener(this);
            ImageView avatarView = (ImageView) recoFriendView.findViewById(R.id.user_head_pic);
            Glide.with(getContext()).load(user.getAvatar_small()).crossFade().error(R.drawable.default_avatar_user).into(avatarView);
            avatarView.setOnClickListener(this);
        }
    }

    public void followRecoUser(final User user) {
        // A visible statusView means a follow is in flight, so further taps are ignored until it
        // finishes.
        if (user != null && statusView.getVisibility() != View.VISIBLE) {
            followIcon.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.GONE);
            Subscription subscription = NetworkManager.getInstance().
                    followWithAdd(user.getUser_id(), null, null).subscribe(new HttpResponseSubscriber() {
                @Override
                public void onSuccess(Object o) {
                    handleFollowSuccess((FollowShip) o);
                }

                // Shows the following icon, then clears currentUser and requests the next
                // recommendation one second later; header taps do nothing during that gap.
                public void handleFollowSuccess(FollowShip followShip) {
                    // View updates are skipped once the view is gone, but the next recommendation
                    // is still requested.
                    if (getView() != null) {
                        statusView.setVisibility(View.GONE);
                        followIcon.setImageResource(R.drawable.following_icon1);
                        followIcon.setVisibility(View.VISIBLE);
                    }
                    currentUser = null;
                    loadRecoFriend(1);
                }

                @Override
                protected boolean isShowToast() {
                    return false;
                }

                @Override
                public void onFailure(ApiException e) {
                    if (getView() != null) {
                        statusView.setVisibility(View.GONE);
                        followIcon.setImageResource(R.drawable.user_button_follow);
                        followIcon.setVisibility(View.VISIBLE);
                        user.setFollowship(null);
                    }
                }
            });
            subscriptions.add(subscription);
        }
    }

    /**
     * delay is in seconds and postpones the request itself: 0 fetches at once, and 1 waits a
     * second after a follow.
     */
    public void loadRecoFriend(int delay) {
        Subscription subscription = NetworkManager.getInstance().recoFriend()
                .delaySubscription(delay, TimeUnit.SECONDS)
                .subscribe(new HttpResponseSubscriber<User>() {
                    @Override
                    public void onSuccess(User user) {
                        bindRecoUser(user);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Unlike the other callbacks in this class, failure also runs the default
                        // handling before showing the empty state.
                        super.onFailure(e);
                        showNoRecommend();
                    }

                    @Override
                    protected boolean isShowToast() {
                        return false;
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_pic:
                // Taps are ignored while no recommended user is bound.
                if (currentUser != null) {
                    MobclickAgentEvent.onEvent(getContext(), "following_recommend_avatar");
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", HttpConstants.USER_HOME_URL + "/" + currentUser.getUser_id());
                    baseActivity.startIntentWithSlideRight(intent);
                }
                break;
            case R.id.message_sending_failed_icon:
            // The failure icon and the follow area share one path. A follow starts only if the
            // bound user has no followship, so tapping an already-followed user does nothing.
            case R.id.layout_add_attention:
                if (currentUser != null) {
                    if (currentUser.getFollowship() == null) {
                        MobclickAgentEvent.onEvent(getContext(), "following_recommend_button");
                        followRecoUser(currentUser);
                    }
                }
                break;
            case R.id.user_button_search_user:
                Intent intent = new Intent(getActivity(), TopicLabelOrUserSearchActivity.class);
                intent.putExtra("init_tab", 1);
                ((BaseActivity) this.getActivity()).startIntentWithSlideRight(intent);
                break;
            case R.id.follow_button_collection:
                // Collections need a logged-in user; otherwise the login screen slides up instead.
                if (SelsaNixApp.instance.getLoginUser() == null) {
                    ((BaseActivity) this.getActivity()).startActivityWithSlideUp(LoginActivity.class);
                } else {
                    TopicListActivity.launch(this.getActivity(), this.getString(R.string.my_collect), "collect", false);
                }
                break;
            case R.id.tv_more:
                // checkLoggedIn already opens the login screen when it returns false.
                if (checkLoggedIn()) {
                    MobclickAgentEvent.onEvent(getContext(), "following_recommend_more");
                    startActivity(new Intent(getActivity(), DiscoverFriendActivity.class));
                }
                break;
            case R.id.tv_to_know:
                // Logged-out users go to login; for logged-in users the verification status is
                // fetched before anything else opens.
                if (((MainActivity) this.getActivity()).getApp().getLoginUser() == null) {
                    ((BaseActivity) this.getActivity()).startActivityWithSlideUp(LoginActivity.class);
                } else {
                    checkAuthStatus();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Judges login by whether an auth token is present, and opens the login screen as a side
     * effect when it returns false.
     */
    public boolean checkLoggedIn() {
        boolean isLogin = false;
        if (baseActivity.getApp().getAuthToken() != null) {
            isLogin = true;
        }
        if (!isLogin) {
            baseActivity.startActivityWithSlideUp(LoginActivity.class);
        }
        return isLogin;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after setRefreshOnResume(true) does the list jump to the top and refresh. That
        // happens if the user is near the top and the upload status is 3, or if the status is 5 or
        // 1 and the draft does not show its failure layout. For example, status 3 with
        // firstVisiblePosition 4 does not refresh.
        if (refreshOnResume) {
            refreshOnResume = false;
            UploadModel model = LLUploadManager.getInstance().getUploadModel();
            boolean firstPageUploadFail = (firstVisiblePosition <= 1 && model != null && model.getStatus() == 3);
            boolean draftIsFailed = draftLayout != null && draftLayout.getLayoutPublishFailed().getVisibility() == View.VISIBLE;
            boolean isCurrentWaitPublish = model != null && (model.getStatus() == 5 || model.getStatus() == 1)
                    && !draftIsFailed;
            if (firstPageUploadFail || isCurrentWaitPublish) {
                recyclerManager.getRecyclerView().scrollToPosition(0);
                recyclerManager.autoRefresh();
            }
        }
        // Runs on every resume, so a draft header that could not be attached earlier is added once
        // a task is pending.
        addDraftHeaderIfReady();
    }

    public void setRefreshOnResume(boolean refreshOnResume) {
        this.refreshOnResume = refreshOnResume;
    }

    public boolean isFirstPage() {
        return firstVisiblePosition <= 1;
    }

    /**
     * Replaces the contents in place rather than the reference, so the mapper always reads the
     * same list object.
     */
    public void setRecommendList(List<TopicRecommand> list) {
        recommendList.clear();
        recommendList.addAll(list);
    }

    /**
     * Converts a topic page into adapter rows. It expands each topic into its part definitions and
     * inserts recommended topics between them. isPull decides whether the topic count starts at
     * zero or continues from rows already shown.
     */
    private class TopicFeedMapper implements Func1<ListResult<Topic>, ListResult<TopicFeedAdapter.FeedSinglePartDefinition>> {
        private final boolean isPull;

        public TopicFeedMapper(boolean isPull) {
            this.isPull = isPull;
        }

        @Override
        public ListResult<TopicFeedAdapter.FeedSinglePartDefinition> call(ListResult<Topic> topicListResult) {
            ListResult<TopicFeedAdapter.FeedSinglePartDefinition> result = new ListResult<>();
            List<TopicFeedAdapter.FeedSinglePartDefinition> feedList = new ArrayList<>();
            // A null or empty page yields no rows; next_page is still copied whenever the page
            // object is non-null.
            if (topicListResult != null && !topicListResult.getResp_data().isEmpty()) {
                List<Topic> topics = topicListResult.getResp_data();
                //过滤屏蔽的话题
                HideTopicManager.getInstance().filterHiddenTopics(topics);
                // Counts topics so far, which decides where recommendations land.
                int initIndex = 0;
                if (!isPull) {
                    //统计列表中已有的话题数
                    for (int i = 1; i < feedAdapter.getItemCount(); ++i) {
                        TopicFeedAdapter.FeedSinglePartDefinition current = feedAdapter.getItem(i - recyclerManager.getAdapter().getHeadersCount().intValue());
                        TopicFeedAdapter.FeedSinglePartDefinition next = feedAdapter.getItem(i + 1 - recyclerManager.getAdapter().getHeadersCount().intValue());
                        if (next != null && !current.getFeedGroupPartDefinition().equals(next.getFeedGroupPartDefinition())) {
                            initIndex++;
                        }
                    }
                }
                // Values of the topic count after which a recommendation is inserted: the j-th
                // recommended topic follows the round[j]-th topic. For example, on a pull with two
                // recommendations, recommendList[0] comes after the 3rd topic and recommendList[1]
                // after the 7th. At most five are ever inserted.
                int[] round = {3, 7, 11, 15, 19
                };
                for (TopicFeedAdapter.FeedGroupPartDefinition topic : topics) {
                    feedList.addAll(topic.getFeedPartDefinitions(topic));
                    initIndex++;
                    for (int j = 0; j < round.length; j++) {
                        // j must also be below the recommendation count, so a short recommendList
                        // only fills the earliest slots.
                        if (j < recommendList.size() && round[j] == initIndex) {
                            feedList.addAll(recommendList.get(j).getFeedPartDefinitions(recommendList.get(j)));
                        }
                    }
                }
            }
            result.setResp_data(feedList);
            // The cursor passes through unchanged, so onLoadMore can use it.
            result.setNext_page(topicListResult != null ? topicListResult.getNext_page() : null);
            return result;
        }
    }

    @Override
    public void onSelectType(int type) {
        switch (type) {
            case 0:
                String singleUrl = HttpConstants.SINGLE_AUTH_URL + "?access_token=" + baseActivity.getApp().getAuthToken().getAccessToken() + "&is_redirect=0";
                Intent singleAuthIntent = new Intent(baseActivity, WebActivity.class);
                singleAuthIntent.putExtra("url", singleUrl);
                baseActivity.startIntentWithSlideRight(singleAuthIntent);
                break;
            case 1:
                String comUrl = HttpConstants.COMPANY_AUTH_URL + "?access_token=" + baseActivity.getApp().getAuthToken().getAccessToken() + "&is_redirect=0";
                Intent comAuthIntent = new Intent(baseActivity, WebActivity.class);
                comAuthIntent.putExtra("url", comUrl);
                baseActivity.startIntentWithSlideRight(comAuthIntent);
                break;
        }
    }

    public void onEventMainThread(UploadModel model) {
        // Status 5 attaches and initialises the draft header if it is detached, and status 6
        // removes, hides and clears it. A null model or any other status falls back to
        // addDraftHeaderIfReady.
        if (model != null && model.getStatus() == 5) {
            if (draftLayout.getParent() == null) {
                recyclerManager.addHeaderView(draftLayout);
                draftLayout.init();
            }
        } else if (model != null && model.getStatus() == 6) {
            recyclerManager.removeHeaderView(draftLayout);
            draftLayout.setVisibility(View.GONE);
            draftLayout.clear();
        } else {
            addDraftHeaderIfReady();
        }
    }

    public void onEventMainThread(AttentionEventBusResult result) {
        // Reruns the resume logic, so a pending refreshOnResume flag is acted on right away.
        onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void checkAuthStatus() {
        // Shows the activity's loading indicator while the request runs. The subscription goes
        // into the activity's set rather than the fragment's, and failures end silently.
        Subscription subscription = NetworkManager.getInstance()
                .userAuthStatus(baseActivity.showLoadingAction, baseActivity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        if (jsonElement != null) {
                            // Expects a JSON object with an integer status field.
                            int status = jsonElement.getAsJsonObject().get("status").getAsInt();
                            handleAuthStatus(status);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {

                    }
                });
        baseActivity.subscriptions.add(subscription);
    }

    private void handleAuthStatus(int status) {
        // Routes on the status value. 1 offers to bind a phone through account security, and 2
        // opens the verification-type chooser with this fragment as listener. 3 and 4 open the
        // company and single verification pages, and 5 and 6 open the edit page; other values do
        // nothing.
        switch (status) {
            case 1:
                baseActivity.showMessageDialogWithButtons(getString(R.string.tip), getString(R.string.bind_phone),
                        getString(R.string.bind_canel), getString(R.string.bind_cubmit), new MessageDialog.MessageDialogListener() {

                            @Override
                            public void confirm() {
                                baseActivity.startActivityWithSlideRight(AccountSecurityActivity.class);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                break;
            case 2:
                SelectAuthTypeDialog selectAuthTypeDialog = new SelectAuthTypeDialog();
                selectAuthTypeDialog.setSelectAuthDialogListener(this);
                selectAuthTypeDialog.show(baseActivity.getSupportFragmentManager(), "selectAuthTypeDialog");
                break;
            case 3:
                String url = HttpConstants.COMPANY_AUTH_URL + "?access_token=" + baseActivity.getApp().getAuthToken().getAccessToken() + "&is_redirect=0";
                Intent urlIntent = new Intent(baseActivity, WebActivity.class);
                urlIntent.putExtra("url", url);
                baseActivity.startIntentWithSlideRight(urlIntent);
                break;
            case 4:
                String singleUrl = HttpConstants.SINGLE_AUTH_URL + "?access_token=" + baseActivity.getApp().getAuthToken().getAccessToken() + "&is_redirect=0";
                Intent singleAuthIntent = new Intent(baseActivity, WebActivity.class);
                singleAuthIntent.putExtra("url", singleUrl);
                baseActivity.startIntentWithSlideRight(singleAuthIntent);
                break;
            case 5:
            case 6:
                String editUrl = HttpConstants.AUTH_EDIT_URL + "?access_token=" + baseActivity.getApp().getAuthToken().getAccessToken() + "&is_redirect=0";
                Intent editUrlIntent = new Intent(baseActivity, WebActivity.class);
                editUrlIntent.putExtra("url", editUrl);
                baseActivity.startIntentWithSlideRight(editUrlIntent);
                break;
        }
    }

}
