/*
 * Lists topic labels. By default it shows recommended and popular sections taken from static lists
 * in CrashData, which are fetched from the server only while both are empty. search(keyword)
 * replaces these with search results that page through load-more, and an empty keyword restores
 * the sections. Every search or reset increments searchSeq, and subscribers compare against it to
 * drop replies from an older search. The adapter is given the data list itself, so all changes are
 * made by mutating that list and notifying. Tapping a label with a positive id opens
 * TopicPolyActivity. baseActivity, set through setBaseActivity, is used for the request URL,
 * strings and navigation.
 */
package cc.selsanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.TopicPolyActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.TopicLabelFragmentAdapter;
import cc.selsanix.app.CrashData;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.recyclervew.RecycleViewDivider;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.listener.OnLoadMoreListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.datacenter.model.TopicLabelMulti;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.JsonUtils;
import cc.selsanix.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;

public class TopicLabelFragment extends BaseFragment implements View.OnClickListener,RefreshRecyclerViewAdapter.OnItemClickListener {

    private View rootView;
    private TopicLabelFragmentAdapter labelAdapter;
    private BaseActivity baseActivity;
    private RefreshRecyclerView recyclerView;
    private String keyword;
    /**
     * searchSeq counts searches and resets. loadMoreSeq records the searchSeq value that was
     * current when the latest load-more began.
     */
    private int searchSeq = 0;
    private int loadMoreSeq = 0;

    private RefreshRecyclerAdapterManager refreshManager;
    /**
     * Setup runs once, because rootView is reused when the view is recreated.
     */
    private boolean needsInit = true;

    private List<TopicLabel> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.topic_label_fragment,
                    null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData runs before the adapter is created. With a filled cache, data already holds the
        // sections when the adapter is bound. Otherwise they arrive later through the request
        // callback.
        if (needsInit) {
            needsInit = false;
            initData();
            recyclerView = (RefreshRecyclerView) view.findViewById(R.id.list);
            labelAdapter = new TopicLabelFragmentAdapter(baseActivity,data);


            HttpResponseSubscriber<ListResult<TopicLabel>> pullRefreshSubscriber = new HttpResponseSubscriber<ListResult<TopicLabel>>() {
                @Override
                public void onSuccess(ListResult<TopicLabel> result) {
                    // A page is appended only if its load-more began under the current search. For
                    // example, load-more starts with searchSeq 1, so loadMoreSeq is 1. A new
                    // search then makes searchSeq 2, and when the old page arrives, 1 != 2, so it
                    // is dropped.
                    if (result.getResp_data() != null && loadMoreSeq == searchSeq) {
                        data.addAll(result.getResp_data());
                        refreshManager.getAdapter().notifyDataSetChanged();
                    }

                }
            };

            refreshManager = new RefreshRecyclerAdapterManager<TopicLabel>
                    (labelAdapter, new LinearLayoutManager(getContext()))
                    .setMode(RecyclerMode.NONE)
                    .setLoadMoreSubscriber(pullRefreshSubscriber)
                    .setCacheData(null)
                    .setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            TopicLabelFragment.this.loadMore();
                        }
                    })
                    .setOnItemClickListener(this)
                    .into(recyclerView, baseActivity);
            recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), 0));
        }
    }


    public void loadMore() {
        // When there is no next page, nothing is requested.
        if (null != refreshManager.getNextPage()) {
            loadMoreSeq = searchSeq;
            Observable observable = NetworkManager.getInstance().topicPolySearchNext(refreshManager
                                                                                . getNextPage());

            Subscription nextPageSubscription = refreshManager.getMoreSubscribe(observable);
            if (null != nextPageSubscription) {
                subscriptions.add(nextPageSubscription);
            }

        }
    }

    private void initData() {
        // The network request runs only while both cached lists are empty. Signed-out users get
        // the "/visitor" path, and signed-in users send their access token as a query parameter.
        if (CrashData.recommendLabels.size() == 0 && CrashData.popularLabels.size() == 0) {
            // 获取推荐和热门
            String url = HttpConstants.TOPIC_POLY_HOME_URL;
            if (baseActivity.getUserManager().getCurrentUser() == null) {
                url += "/visitor";
            } else {
                url += "?access_token=" + baseActivity.getUserManager().getCurrentUser().getAccessToken();
            }
            NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
                @Override
                public void onSuccess(String responseJson) {
                    try {
                        JSONObject all = new JSONObject(responseJson);

                        List<TopicLabel> recommend = new ArrayList<>();
                        if (all.has("topicPolyRecommend")) {
                            JSONArray recommendArray = all.getJSONArray("topicPolyRecommend");
                            recommend.addAll(JsonUtils.parseList(recommendArray.toString(),
                                    TopicLabel.class));

                            // The cache is static, so it is filled once and reused by later
                            // instances of this fragment.
                            CrashData.recommendLabels.addAll(recommend);
                        }

                        if (all.has("topicPolyPopular")) {
                            JSONArray recommendArray = all.getJSONArray("topicPolyPopular");
                            List<TopicLabel> popularLabels = new ArrayList<>();
                            popularLabels.addAll(JsonUtils.parseList(recommendArray.toString(),
                                    TopicLabel.class));
                            CrashData.popularLabels.addAll(popularLabels);
                        }

                        // Builds the section rows into data before the adapter is told to refresh.
                        addCachedLabels();

                        // The reply can arrive before the adapter exists, hence the null check.
                        // The adapter binds the same data list later.
                        if (labelAdapter != null) {
                            labelAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, String content) {

                }
            });
        } else { //已经有了缓存数据
            addCachedLabels();
        }

    }

    /**
     * Appends rows without clearing, so callers clear data first when they need to. Each non-empty
     * section gets a header row with id -1 and the section title, followed by its labels. For
     * example, 3 recommended and 0 popular labels give 4 rows.
     */
    private void addCachedLabels() {
        if (CrashData.recommendLabels.size() > 0) {
            TopicLabel recommendDivider = new TopicLabel();
            TopicLabelMulti group = new TopicLabelMulti();
            recommendDivider.setId(-1);
            group.setTopic_poly_title(baseActivity.getString(R.string.label_recommend));
            recommendDivider.setTopic_poly_multi(group);
            data.add(recommendDivider);
            data.addAll(CrashData.recommendLabels);
        }

        if (CrashData.popularLabels.size() > 0) {
            TopicLabel popularDivider = new TopicLabel();
            TopicLabelMulti group = new TopicLabelMulti();
            popularDivider.setId(-1);
            group.setTopic_poly_title(baseActivity.getString(R.string.label_popular));
            popularDivider.setTopic_poly_multi(group);
            data.add(popularDivider);
            data.addAll(CrashData.popularLabels);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void search(String keyword) {
        // Calls made before the view exists are ignored.
        if (rootView == null) {
            return;
        }

        // Incrementing searchSeq makes replies already in flight fail their sequence check.
        // Clearing the next page stops load-more, and the cached sections are then rebuilt.
        if (StringUtil.isEmpty(keyword)) {

            // keyword为空时，显示之前获取的数据
            searchSeq++;
            refreshManager.setNextPage(null);
            data.clear();
            addCachedLabels();
            labelAdapter.notifyDataSetChanged();

            return;
        } else {
            this.keyword = keyword;
        }

        // A search starts from an empty list, with no page of the last one to follow: an empty
        // result (which the manager doesn't pass on) leaves nothing shown.
        data.clear();
        refreshManager.getAdapter().notifyDataSetChanged();
        refreshManager.setNextPage(null);

        // Incremented after clearing, so the subscriber created next carries the new number.
        searchSeq++;

        // Each search gets its own pull subscriber that holds its sequence number.
        refreshManager.setLoadPullSubscriber(new SearchResultSubscriber(searchSeq));
        Observable searchObservable = NetworkManager.getInstance().topicPolySearch(this.keyword);
        Subscription searchSubscription = refreshManager.getPullSubscribe(searchObservable);
        if (null != searchSubscription) {
            subscriptions.add(searchSubscription);
        }

    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        // The position indexes data directly. Header rows, which have id -1, are skipped by the id
        // > 0 check.
        TopicLabel label = data.get(position);
        if (label != null && label.getId() > 0) {
            Intent intent = new Intent(baseActivity, TopicPolyActivity.class);
            intent.putExtra("topic_poly_id", label.getId());
            baseActivity.openActivity(intent);
        }
    }

    private class SearchResultSubscriber extends HttpResponseSubscriber<ListResult<TopicLabel>> {

        private int index;

        public SearchResultSubscriber(int index) {
            super();
            this.index = index;
        }

        @Override
        public void onSuccess(ListResult<TopicLabel> result) {

            // Replies from superseded searches are ignored. The current reply turns on bottom
            // paging and replaces data with the results.
            if (index == TopicLabelFragment.this.searchSeq) {
                refreshManager.setNewMode(RecyclerMode.BOTTOM);
                data.clear();
                data.addAll(result.getResp_data());
                refreshManager.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
