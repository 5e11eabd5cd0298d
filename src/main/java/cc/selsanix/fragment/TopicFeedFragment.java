/*
 * Shows a pull-to-refresh, load-more feed for one topic poly and sort type, with inline media
 * playback. newInstance stores the id and type as arguments, which onCreate reads back.
 * onViewCreated wires a RefreshRecyclerAdapterManager. A pull-down runs onPullDown, which fetches
 * the first page and replaces the adapter data. Load-more runs onLoadMore, which fetches the
 * manager's next page and appends it. Both map topics into feed rows through TopicToFeedMapper.
 * While its view exists, the fragment listens on EventBus to stop media when another sort type's
 * page is selected and to sync follow state. Media also stops on scroll-out and in onStop.
 */
package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.TopicPolyActivity;
import cc.selsanix.adapter.TopicFeedAdapter;
import cc.selsanix.adapter.TopicFeedAdapter.FeedSinglePartDefinition;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.listener.OnBothRefreshListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.component.recyclervew.widget.TopicFeedDecoration;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.GPSUtil;
import cc.selsanix.utils.HideTopicManager;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class TopicFeedFragment extends BaseFragment implements OnBothRefreshListener {

    /**
     * Values go through the arguments Bundle rather than fields, so they are still available when
     * the system recreates the fragment.
     */
    public static TopicFeedFragment newInstance(int topicPolyId, String topicType) {
        TopicFeedFragment topicFeedFragment = new TopicFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("topic_poly_id", topicPolyId);
        bundle.putString("topic_type", topicType);
        topicFeedFragment.setArguments(bundle);
        return topicFeedFragment;
    }

    private LinearLayoutManager layoutManager;
    private TopicFeedAdapter feedAdapter;
    private int topic_poly_id;
    private String topicType;
    private RefreshRecyclerAdapterManager<FeedSinglePartDefinition> refreshManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Depends on arguments set by newInstance. Without them, bundle is null and this line
        // throws.
        topic_poly_id = bundle.getInt("topic_poly_id");
        topicType = bundle.getString("topic_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroyView, so events are only
        // delivered while the view exists.
        EventBus.getDefault().register(this);

        return inflater.inflate(R.layout.topic_feed_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The layout's root view must itself be the RefreshRecyclerView, or this cast fails.
        RefreshRecyclerView recycleView = (RefreshRecyclerView) view;

        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Media stops once the playing item lies wholly outside the visible range. For
                // example, with rows 5 to 9 visible and media playing at row 3, 5 > 3 is true, so
                // playback stops.
                if (null != feedAdapter.getCurrentPlayingMediaContainer())
                {
                    if (layoutManager.findFirstVisibleItemPosition() > layoutManager.getPosition(feedAdapter.getCurrentPlayingMediaContainer())
                    || layoutManager.findLastVisibleItemPosition() < layoutManager.getPosition(feedAdapter.getCurrentPlayingMediaContainer()))
                    {
                        feedAdapter.stopMedia();
                    }
                }
            }
        });

        feedAdapter = new TopicFeedAdapter(getSuperActivity());

        HttpResponseSubscriber<ListResult<FeedSinglePartDefinition>> httpResponseSubscriber = new HttpResponseSubscriber<ListResult<FeedSinglePartDefinition>>() {
            @Override
            public void onSuccess(ListResult<FeedSinglePartDefinition> result) {

                // Load-more results are appended, and an empty page adds nothing.
                if (!result.getResp_data().isEmpty()) {
                    feedAdapter.addData(result.getResp_data());
                }
            }
        };

        final HttpResponseSubscriber<ListResult<FeedSinglePartDefinition>> pullSubscriber = new HttpResponseSubscriber<ListResult<FeedSinglePartDefinition>>() {
            @Override
            public void onSuccess(ListResult<FeedSinglePartDefinition> result) {

                // A pull replaces the whole data set, but an empty result leaves the previous rows
                // on screen.
                if (!result.getResp_data().isEmpty()) {
                    feedAdapter.setData(result.getResp_data());
                }
            }
        };

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        refreshManager = new RefreshRecyclerAdapterManager<FeedSinglePartDefinition>(feedAdapter, layoutManager)
                .setMode(RecyclerMode.BOTH)
                .setLoadMoreSubscriber(httpResponseSubscriber)
                .setLoadPullSubscriber(pullSubscriber)
                .setOnBothRefreshListener(this)
                .setPtrHandler(new PtrHandler() {
                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        // Inside TopicPolyActivity, a pull is allowed only when the activity
                        // reports a vertical offset of 0 and the list content can be pulled down.
                        // Elsewhere, only the content check applies.
                        if (TopicFeedFragment.this.getSuperActivity() instanceof TopicPolyActivity) {
                            TopicPolyActivity activity = (TopicPolyActivity) TopicFeedFragment.this.getSuperActivity();
                            return activity.getVerticalOffset() == 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                        } else
                            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);

                    }

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        onPullDown();
                    }
                })
                .addItemDecoration(new TopicFeedDecoration())
                .into(recycleView, getSuperActivity());

        // Starts the first load without a user gesture.
        refreshManager.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops whenever the fragment is no longer visible.
        feedAdapter.stopMedia();
    }

    public void onEventMainThread(TopicPolyActivity.TopicPolyViewPagerSelectEvent event) {
        // Only the page whose sort type matches the selected one keeps playing. The null check
        // covers events that arrive before the adapter is created.
        if (!TextUtils.equals(event.getSortType(), topicType)) {
            if (null != feedAdapter) {
                feedAdapter.stopMedia();
            }
        }
    }

    public void onEventMainThread(UserInfoWithFollowshipItem.SyncFollowShipEvent event) {
        if (null != feedAdapter) {
            feedAdapter.updateUserFollowship(event);
        }
    }

    /**
     * 上拉加载更多、向后加载
     *
     */
    @Override
    public void onLoadMore() {
        // A null next page means there are no further pages, so no request is made. Each
        // subscription is added to the fragment's subscriptions.
        if (null != refreshManager.getNextPage()) {
            Observable<ListResult<FeedSinglePartDefinition>> nextPageObservable = NetworkManager.getInstance().getTopicNextPage(refreshManager.getNextPage())
                    .map(new TopicToFeedMapper())
                    .observeOn(AndroidSchedulers.mainThread());
            Subscription nextPageSubscription = refreshManager.getMoreSubscribe(nextPageObservable);
            subscriptions.add(nextPageSubscription);
        }
    }

    /**
     * 下拉刷新、向前刷新
     *
     *
     */
    @Override
    public void onPullDown() {
        // When a location is available, it is refreshed before each pull. The null check guards
        // against a detached activity.
        if (null != getSuperActivity() && GPSUtil.hasLocation(getSuperActivity())) {
            GPSUtil.updateLocation(getSuperActivity());
        }
        Observable<ListResult<FeedSinglePartDefinition>> refreshObservable = NetworkManager.getInstance().getTopicPolyTopics(topic_poly_id, topicType)
                .map(new TopicToFeedMapper())
                .observeOn(AndroidSchedulers.mainThread());

        Subscription pullSubscription = refreshManager.getPullSubscribe(refreshObservable);
        subscriptions.add(pullSubscription);
    }

    /**
     * Turns a page of topics into a page of feed rows. Topics hidden by HideTopicManager are
     * dropped, and a null or empty response yields an empty row list. The next page is copied
     * through, or is null when the response is null.
     */
    private class TopicToFeedMapper implements Func1<ListResult<Topic>, ListResult<FeedSinglePartDefinition>> {
        @Override
        public ListResult<FeedSinglePartDefinition> call(ListResult<Topic> topicListResult) {
            ListResult<FeedSinglePartDefinition> result = new ListResult<FeedSinglePartDefinition>();
            List<FeedSinglePartDefinition> feedList = new ArrayList<FeedSinglePartDefinition>();
            if (null != topicListResult && !topicListResult.getResp_data().isEmpty()) {
                for (Topic topic : HideTopicManager.getInstance().filterHiddenTopics(topicListResult
                        .getResp_data())) {

                    // One topic can expand into several rows. For example, 2 topics with 3 parts
                    // each give 6 rows.
                    feedList.addAll(topic.getFeedPartDefinitions(topic));

                }
            }
            result.setResp_data(feedList);
            result.setNext_page(topicListResult != null ? topicListResult.getNext_page() : null);
            return result;
        }
    }
}
