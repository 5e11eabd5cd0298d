/*
 * Shows the topic labels the user follows in a list that supports both pull-to-refresh and
 * load-more. One list, mData, is shared by the adapter and the recycler manager's cache, and both
 * response subscribers change it in place before telling the manager's adapter to redraw.
 * Pull-down goes through refreshTopics, which replaces the rows on a non-empty reply. Load-more
 * goes through loadMoreTopics, which appends the next page. Each subscription is kept in the
 * inherited subscriptions collection, and tapping a row opens that topic's detail screen.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.TopicLabelFragmentAdapter;
import cc.selsanix.component.recyclervew.RecycleViewDivider;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.listener.OnBothRefreshListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.presenter.MyConcernTopicLabelListPresenter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class MyConcernedTopicActivity extends BaseActivity implements RefreshRecyclerViewAdapter.OnItemClickListener {
    private MyConcernTopicLabelListPresenter topicLabelPresenter;
    private int currentPage = 0;
    /**
     * Backing list handed to both the adapter and setCacheData; it is changed in place and never
     * reassigned, so both keep seeing the same rows.
     */
    private List<TopicLabel> mData = new ArrayList<>();
    private TopicLabelFragmentAdapter topicAdapter;
    private RefreshRecyclerAdapterManager recyclerAdapterManager;
    private RefreshRecyclerView refreshRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicLabelPresenter = new MyConcernTopicLabelListPresenter();
        topicAdapter = new TopicLabelFragmentAdapter(this, mData);
        setContentView(R.layout.activity_my_concerned_topic);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearCallback is called while the reference is still set; clearing the field first would
        // make this call throw.
        topicLabelPresenter.clearCallback();
        topicLabelPresenter = null;
    }

    @Override
    public void initView() {
        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.list);
        // Load-more subscriber that appends each page to mData. It reads the
        // recyclerAdapterManager field only when a reply arrives, and by then the assignment below
        // has run.
        final HttpResponseSubscriber<ListResult<TopicLabel>> listener =
                new HttpResponseSubscriber<ListResult<TopicLabel>>() {
                    @Override
                    public void onSuccess(ListResult<TopicLabel> topicLabelItem) {
                        mData.addAll(topicLabelItem.getResp_data());
                        recyclerAdapterManager.getAdapter().notifyDataSetChanged();
                    }
                };
        HttpResponseSubscriber<ListResult<TopicLabel>> pullSubscriber = new HttpResponseSubscriber<ListResult<TopicLabel>>() {
            @Override
            public void onSuccess(ListResult<TopicLabel> topicLabelListResult) {
                // Only a non-null, non-empty reply replaces the rows; an empty or missing list
                // keeps what is already shown instead of clearing the screen.
                if (topicLabelListResult != null && topicLabelListResult.getResp_data() != null && topicLabelListResult.getResp_data().size() > 0){
                    mData.clear();
                    mData.addAll(topicLabelListResult.getResp_data());
                    recyclerAdapterManager.getAdapter().notifyDataSetChanged();
                }
            }
        };
        // Builds one manager in BOTH mode from the adapter, a vertical layout, both subscribers
        // and the shared list, so pull-down and load-more each reach the listener below; into
        // attaches it to the view with this activity as item-click listener.
        recyclerAdapterManager = new RefreshRecyclerAdapterManager(topicAdapter, new LinearLayoutManager(getApplicationContext())).
                setMode(RecyclerMode.BOTH).setLoadMoreSubscriber(listener).
                setLoadPullSubscriber(pullSubscriber).setCacheData(mData).setOnBothRefreshListener(new OnBothRefreshListener() {
            @Override
            public void onPullDown() {
                refreshTopics();
            }

            @Override
            public void onLoadMore() {
                loadMoreTopics();
            }
        }).setOnItemClickListener(this).into(refreshRecyclerView, this);
        recyclerAdapterManager.autoRefresh();

        refreshRecyclerView.addItemDecoration(new RecycleViewDivider(this.getApplicationContext(), 0));

    }

    public void refreshTopics() {
        Subscription subscription = recyclerAdapterManager.getPullSubscribe(NetworkManager.getInstance().followTopicLabel());
        subscriptions.add(subscription);
    }

    /**
     * 加载更多数据
     */
    public void loadMoreTopics() {
        // A null next page sends no request, so scrolling past the last page does nothing; a null
        // subscription from getMoreSubscribe is likewise not stored.
        if (recyclerAdapterManager.getNextPage() != null) {
            Subscription loadMoreSubscriber = recyclerAdapterManager.getMoreSubscribe(NetworkManager.getInstance().followTopicLabelNext(recyclerAdapterManager.getNextPage()));
            if (loadMoreSubscriber != null) {
                subscriptions.add(loadMoreSubscriber);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, int position) {
        TopicLabel topic = mData.get(position);
        // Rows whose id is zero or negative ignore the tap; only a positive id is passed as
        // topic_poly_id to TopicPolyActivity.
        if (topic.getId() > 0) {
            Intent intent = new Intent(MyConcernedTopicActivity.this, TopicPolyActivity.class);
            intent.putExtra("topic_poly_id", topic.getId());
            openActivity(intent);
        }
    }


}
