/*
 * Shows a feed of topics for one list type, turning each page of topics into view-part definitions
 * for a multi-part feed adapter. The type comes from the fragment arguments: "collect" loads
 * collected topics, and any other value is passed to the topic-list request. Pull-down and
 * load-more go through RefreshRecyclerAdapterManager, with TopicFeedMapper converting each
 * response and results observed on the main thread before the subscribers replace or append
 * adapter data. Media playing in the feed stops when its row scrolls off screen or the fragment
 * stops, and follow-state changes arrive through EventBus.
 */
package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.adapter.TopicFeedAdapter;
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
import cc.selsanix.utils.HideTopicManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class TopicListFragment extends BaseFragment implements OnBothRefreshListener {
    /**
     * Set once in onCreate from the "topic_list_type" argument; onPullDown calls equals on it, so
     * instances need that argument, as newInstance supplies.
     */
    private String topicListType;
    private TopicFeedAdapter feedAdapter;
    private RefreshRecyclerAdapterManager<TopicFeedAdapter.FeedSinglePartDefinition> refreshManager;
    private LinearLayoutManager layoutManager;

    public TopicListFragment() {
        // Required empty public constructor
    }

    public static TopicListFragment newInstance(String listType) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putString("topic_list_type", listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topicListType = getArguments().getString("topic_list_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Paired with unregistering in onDestroyView, so events reach the fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(cc.selsanix.R.layout.topic_feed_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus calls this on the main thread for follow-state sync events; events that arrive
     * before onViewCreated has built the adapter are ignored.
     */
    public void onEventMainThread(UserInfoWithFollowshipItem.SyncFollowShipEvent event) {
        if (feedAdapter != null) {
            feedAdapter.updateUserFollowship(event);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The inflated layout's root is itself the RefreshRecyclerView, so the view is cast
        // directly rather than looked up by id.
        final RefreshRecyclerView refreshRecyclerView = (RefreshRecyclerView) view;
        refreshRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Stops playback once the playing row is entirely outside the visible range: with
                // the playing container at position 5, a first visible position of 6 or a last
                // visible position of 4 means it has left the screen.
                if (feedAdapter.getCurrentPlayingMediaContainer() != null &&
                        (layoutManager.findFirstVisibleItemPosition() > layoutManager.getPosition(feedAdapter.getCurrentPlayingMediaContainer())
                                || layoutManager.findLastVisibleItemPosition() < layoutManager.getPosition(feedAdapter.getCurrentPlayingMediaContainer()))) {
                    //滑出屏幕, 停止播放
                    feedAdapter.stopMedia();
                }
            }
        });
        feedAdapter = new TopicFeedAdapter(getSuperActivity());
        HttpResponseSubscriber<ListResult<TopicFeedAdapter.FeedSinglePartDefinition>> loadMoreSubscriber = new HttpResponseSubscriber<ListResult<TopicFeedAdapter.FeedSinglePartDefinition>>() {
            @Override
            public void onSuccess(ListResult<TopicFeedAdapter.FeedSinglePartDefinition> result) {
                // Empty pages are skipped; a mapped page can be empty even when topics arrived, if
                // all of them were hidden.
                if(!result.getResp_data().isEmpty())
                    feedAdapter.addData(result.getResp_data());
            }
        };

        HttpResponseSubscriber<ListResult<TopicFeedAdapter.FeedSinglePartDefinition>> loadPullSubscriber = new HttpResponseSubscriber<ListResult<TopicFeedAdapter.FeedSinglePartDefinition>>() {
            @Override
            public void onSuccess(ListResult<TopicFeedAdapter.FeedSinglePartDefinition> result) {
                // A refresh replaces the feed only when it produced definitions, so an empty or
                // fully hidden result leaves the old feed in place.
                if(!result.getResp_data().isEmpty())
                    feedAdapter.setData(result.getResp_data());
            }
        };
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The same layoutManager kept in the field goes to the manager, so the scroll listener
        // queries visible positions of the list actually being laid out.
        refreshManager = new RefreshRecyclerAdapterManager<TopicFeedAdapter.FeedSinglePartDefinition>(feedAdapter, layoutManager)
                .setMode(RecyclerMode.BOTH)
                .setLoadMoreSubscriber(loadMoreSubscriber)
                .setLoadPullSubscriber(loadPullSubscriber)
                .setOnBothRefreshListener(this)
                .addItemDecoration(new TopicFeedDecoration())
                .into(refreshRecyclerView, getSuperActivity());
        refreshManager.autoRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped whenever the fragment leaves the foreground, not just when its row
        // scrolls away.
        feedAdapter.stopMedia();
    }

    @Override
    public void onLoadMore() {
        // Later pages for every list type are fetched from the next-page value that the mapper
        // copied over; null means there are no more pages.
        if (refreshManager.getNextPage() != null) {
            Subscription moreSubscribe = refreshManager.getMoreSubscribe(
                    NetworkManager.getInstance().getTopicNextPage(refreshManager.getNextPage())
                            .map(new TopicFeedMapper()).observeOn(AndroidSchedulers.mainThread())
            );
            subscriptions.add(moreSubscribe);
        }
    }

    @Override
    public void onPullDown() {
        // The request is chosen by type, then mapped and moved to the main thread, so the pull
        // subscriber updates the adapter on the UI thread.
        Observable<ListResult<Topic>> topicListObservable = topicListType.equals("collect") ? NetworkManager.getInstance().loadCollect() : NetworkManager.getInstance().loadTopicList(topicListType);
        Subscription pullSubscribe = refreshManager.getPullSubscribe(
                topicListObservable.map(new TopicFeedMapper())
                        .observeOn(AndroidSchedulers.mainThread()));
        subscriptions.add(pullSubscribe);
    }

    /**
     * Flattens one page of topics into the adapter's view-part definitions: hidden topics are
     * filtered out, and each remaining topic adds its parts in order, so one topic may become
     * several rows.
     */
    private class TopicFeedMapper implements Func1<ListResult<Topic>, ListResult<TopicFeedAdapter.FeedSinglePartDefinition>> {
        @Override
        public ListResult<TopicFeedAdapter.FeedSinglePartDefinition> call(ListResult<Topic> topicListResult) {
            ListResult<TopicFeedAdapter.FeedSinglePartDefinition> result = new ListResult<>();
            List<TopicFeedAdapter.FeedSinglePartDefinition> viewDefinitions = new ArrayList<>();
            // A null result or empty data yields an empty definition list rather than null, which
            // the subscribers' isEmpty checks rely on.
            if (topicListResult != null && !topicListResult.getResp_data().isEmpty()) {
                List<Topic> data = topicListResult.getResp_data();
                for (Topic topic : HideTopicManager.getInstance().filterHiddenTopics(data)) {
                    viewDefinitions.addAll(topic.getFeedPartDefinitions(topic));
                }
            }
            result.setResp_data(viewDefinitions);
            //设置下一页的url
            result.setNext_page(topicListResult != null ? topicListResult.getNext_page() : null);
            return result;
        }
    }
}
