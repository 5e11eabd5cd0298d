/*
 * Shows a pull-to-refresh, load-more list of topic likes and opens a topic's detail screen when a
 * row is tapped. Creating the view marks one chat conversation as read and posts an unread-count
 * update. In onViewCreated a RefreshRecyclerAdapterManager is wired to the adapter, to two
 * response subscribers and to a listener whose pull and load-more callbacks call loadTopicLikes
 * and loadMoreTopicLikes. Both subscribers write into mData, the same list the adapter was built
 * on, so a refresh or a new page only needs a change notification afterwards.
 */
package cc.selsanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.TopicDetailActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.TopicLikeAdapter;
import cc.selsanix.component.recyclervew.RecycleViewDivider;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.listener.OnBothRefreshListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.datacenter.model.TopicLike;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.MessageManager;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class TopicLikeFragment extends BaseFragment implements
        RefreshRecyclerViewAdapter.OnItemClickListener {


    private BaseActivity baseActivity;
    /**
     * Shared by the adapter, both subscribers and onItemClick; the code here only changes it in
     * place, so the adapter keeps rendering this same list.
     */
    private List<TopicLike> mData = new ArrayList<>();
    private RefreshRecyclerAdapterManager recyclerAdapterManager;
    private RefreshRecyclerView refreshRecyclerView;

    private TopicLikeAdapter topicLikeAdapter;

    public TopicLikeFragment() {
    }


    public static TopicLikeFragment newInstance() {
        TopicLikeFragment topicLikeFragment = new TopicLikeFragment();
        return topicLikeFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The hosting activity must be a BaseActivity; it is kept for the adapter, the manager and
        // for launching the detail screen.
        baseActivity = (BaseActivity) getActivity();
        topicLikeAdapter = new TopicLikeAdapter(baseActivity, mData);

        // 将会话 9998 的消息标记为已读
        TIMConversation conv = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "9998");
        // This runs on every view creation, so coming back to this screen clears that
        // conversation's unread state again before the count update below is posted.
        conv.setReadMessage();
        EventBus.getDefault().post(new MessageManager.UpdateTotalUnreadMessageCountEvent(true));

        return inflater.inflate(R.layout.activity_my_concerned_topic, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        refreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.list);


        // Appends each further page; unlike the pull subscriber it has no empty check, so whatever
        // page arrives is added after the rows already shown.
        HttpResponseSubscriber<ListResult<TopicLike>> loadMoreSubscriber = new HttpResponseSubscriber<ListResult<TopicLike>>() {
            @Override
            public void onSuccess(ListResult<TopicLike> result) {

                mData.addAll(result.getResp_data());
                recyclerAdapterManager.getAdapter().notifyDataSetChanged();
            }
        };

        HttpResponseSubscriber<ListResult<TopicLike>> loadPullSubscriber = new HttpResponseSubscriber<ListResult<TopicLike>>() {
            @Override
            public void onSuccess(ListResult<TopicLike> result) {

                // A refresh replaces the rows only when it brings at least one item; a null or
                // empty result keeps the current list on screen rather than blanking it.
                if (result != null && result.getResp_data() != null && result.getResp_data().size() > 0) {
                    mData.clear();
                    mData.addAll(result.getResp_data());
                    recyclerAdapterManager.getAdapter().notifyDataSetChanged();
                }

            }

        };

        // The adapter was already given mData, and the listener routes the manager's pull-down and
        // load-more callbacks to the two load methods below; into() then attaches everything to
        // the list view.
        recyclerAdapterManager = new RefreshRecyclerAdapterManager<TopicLike>(topicLikeAdapter, new LinearLayoutManager(getContext())).setMode(RecyclerMode.BOTH)
                .setLoadMoreSubscriber(loadMoreSubscriber)
                .setLoadPullSubscriber(loadPullSubscriber)
                .setCacheData(mData)
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {

                        loadTopicLikes();
                    }

                    @Override
                    public void onLoadMore() {

                        loadMoreTopicLikes();
                    }
                })
                .setOnItemClickListener(this).into(refreshRecyclerView, baseActivity);

        // Asks the manager to refresh right away so the list fills without a user gesture.
        recyclerAdapterManager.autoRefresh();

        refreshRecyclerView.addItemDecoration(new RecycleViewDivider(baseActivity, 0));


    }


    public void loadTopicLikes() {
        // The manager subscribes its pull subscriber to the topic-like request, and the returned
        // Subscription is kept with the fragment's others.
        Subscription subscription = recyclerAdapterManager.getPullSubscribe(
                NetworkManager.getInstance().topicLike()
        );
        // This pull is tied to the fragment's subscriptions, as load-more is.
        subscriptions.add(subscription);
    }

    public void loadMoreTopicLikes() {

        // A null next page means the last page has been loaded, so no request is made; the
        // subscription is stored only when the manager returns one.
        if (recyclerAdapterManager.getNextPage() != null) {

            Subscription moreSubscribe = recyclerAdapterManager.getMoreSubscribe(
                    NetworkManager.getInstance().topicLikeNext(recyclerAdapterManager.getNextPage())
            );

            if (moreSubscribe != null) {
                subscriptions.add(moreSubscribe);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {

        // The position indexes mData directly, since the adapter renders that same list in order;
        // the tapped like's topic goes to the detail screen under the "topic" extra.
        TopicLike topicLike = mData.get(position);

        Intent topicIntent = new Intent(baseActivity, TopicDetailActivity.class);
        topicIntent.putExtra("topic", topicLike.getTopic());
        baseActivity.launchActivity(topicIntent);

    }

}
