/*
 * Lets the user pick a topic label and hands it back to the caller with result code 1 and a
 * "topic_label" extra. The list starts with cached labels plus saved history, or the presenter
 * loads them and returns them through appendLabels. Text is measured with a weight limit of 40.
 * Within the limit, the list becomes one entry holding the typed text, and a search replaces it
 * with server results; load-more then appends later pages. requestIndex tags each search so that
 * only the newest response is applied. Typing an emoji clears both the field and the list.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.TopicLabelAdapter;
import cc.selsanix.app.CrashData;
import cc.selsanix.component.SearchView;
import cc.selsanix.component.recyclervew.RecycleViewDivider;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.listener.OnLoadMoreListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.datacenter.model.TopicLabelMulti;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.presenter.SearchTopicLabelPresenter;
import cc.selsanix.utils.AndroidEmoji;
import cc.selsanix.utils.SoftInputUtil;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.ToolsUtils;
import cc.selsanix.utils.TopicLabelUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class TopicLabelSearchActivity extends BaseActivity implements SearchView.SearchViewListener, RefreshRecyclerViewAdapter.OnItemClickListener {
    private RefreshRecyclerView refreshRecyclerView;
    private RefreshRecyclerAdapterManager recyclerManager;
    /**
     * Shared by the adapter, the search callbacks and onItemClick; the clicked position indexes
     * this list.
     */
    private List<TopicLabel> data = new ArrayList<>();
    private View view;
    private String keyword;
    private int requestIndex = 0;
    private SearchTopicLabelPresenter presenter;
    private TopicLabelAdapter adapter;
    private TopicLabel selectedLabel;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SearchTopicLabelPresenter(this);
        setContentView(R.layout.topic_label_search_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initData() {
        // Loading is asked of the presenter only when both caches are empty. Otherwise cached
        // labels and saved history are added directly, while cachedTopicPolys is only checked
        // here.
        if (CrashData.cachedTopicLabels.size() == 0 && CrashData.cachedTopicPolys.size() == 0) {
            presenter.initData();
        }
        else {
            data.addAll(CrashData.cachedTopicLabels);
            data.addAll(TopicLabelUtil.getHistory(getApplicationContext()));
        }
    }

    @Override protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    public void initViews() {
        setDefaultTitleEnabled(false);
        setTitleBarLayout(R.layout.topic_label_search_bar);
        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.list);
        adapter = new TopicLabelAdapter(TopicLabelSearchActivity.this, data);
        view = findViewById(R.id.max_line);
        searchView = (SearchView) findViewById(R.id.main_search_layout);
        searchView.setSearchHint(getString(R.string.search_topic_label));
        searchView.getEditText().addTextChangedListener(new EmojiFilterWatcher());
        searchView.setSearchViewListener(this);
        // Marks each label on the next page as type 3, like the first page, and appends the page
        // rather than replacing the list.
        HttpResponseSubscriber<ListResult<TopicLabel>> loadMoreSubscriber =
            new HttpResponseSubscriber<ListResult<TopicLabel>>() {
                @Override
                public void onSuccess(ListResult<TopicLabel> data) {
                    for (TopicLabel label : data.getResp_data()) {
                        label.setType(3);
                    }
                    TopicLabelSearchActivity.this.data.addAll(data.getResp_data());
                    recyclerManager.getAdapter().notifyDataSetChanged();
                }
            };

        // Starts in RecyclerMode.NONE; SearchPageSubscriber switches the mode to BOTTOM once the
        // first search results are applied.
        recyclerManager = new RefreshRecyclerAdapterManager<TopicLabel>(adapter,new LinearLayoutManager(getApplicationContext()))
                .setMode(RecyclerMode.NONE)
                .setLoadMoreSubscriber(loadMoreSubscriber)
                .setCacheData(null)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loadMore();
                    }
                }).setOnItemClickListener(this)
                .into(refreshRecyclerView, this);

        refreshRecyclerView.addItemDecoration(new RecycleViewDivider(getApplicationContext(), 0));

    }

    /**
     * Does nothing without a next page, and a null subscription from the manager is not tracked.
     */
    public void loadMore() {
        if (recyclerManager.getNextPage() != null) {
            Subscription btn_search = recyclerManager.getMoreSubscribe(
                    NetworkManager.getInstance().topicPolySearchNext(recyclerManager.getNextPage()));
            if (btn_search != null) {
                compositeSubscription.add(btn_search);
            }
        }

    }

    @Override public void onClick(View v) {

    }

    @Override
    public void onRefreshAutoComplete(String text) {
        keyword = text;
        if (!StringUtil.isEmpty(text)) {
            // 单字节字符计1，其余计2
            int count = 0;
            // For example, "ab" plus one CJK character weighs 1+1+2 = 4, while 21 CJK characters
            // weigh 42. That exceeds 40, so the max_line view is shown and no search runs.
            for (int i = 0; i < text.length(); i++) {
                if (ToolsUtils.isSingleByteChar(text.charAt(i))) {
                    count++;
                }
                else {
                    count += 2;
                }
            }
            if (count > 40) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                // The list is reduced to one label titled with the typed text, so the text itself
                // can be picked before results arrive.
                data.clear();
                TopicLabel label = new TopicLabel();
                TopicLabelMulti multi = new TopicLabelMulti();
                multi.setTopic_poly_title(keyword);
                label.setTopic_poly_multi(multi);
                data.add(0, label);
                recyclerManager.getAdapter().notifyDataSetChanged();
                view.setVisibility(View.GONE);
                new SearchDelayThread(text).start();
            }
        }

    }

    // 输入停止500ms后再搜索
    private class SearchDelayThread extends Thread {
        /**
         * Same 500 ms check as in the text-change path: only the thread whose text still equals
         * keyword triggers searchTopicLabels.
         */
        String text;

        public SearchDelayThread(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(500);
                if (text.equals(keyword)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchTopicLabels();
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The new index is given to the subscriber before the request, so any response still pending
     * from an earlier search becomes stale.
     */
    private void searchTopicLabels() {
        requestIndex++;
        recyclerManager.setLoadPullSubscriber(new SearchPageSubscriber(requestIndex));
        recyclerManager.getPullSubscribe(NetworkManager.getInstance().topicPolySearch(keyword));

    }

    @Override
    public void onSearch(String text) {
        // Unlike onRefreshAutoComplete, this searches at once without the delay, and it updates
        // keyword only when the text is within the limit.
        if (!StringUtil.isEmpty(text)) {
            int count = 0;
            for (int i = 0; i < text.length(); i++) {
                if (ToolsUtils.isSingleByteChar(text.charAt(i))) {
                    count ++;
                }
                else count += 2;
            }
            if (count > 40) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.GONE);
                keyword = text;
                requestIndex++;
                recyclerManager.setLoadPullSubscriber(new SearchPageSubscriber(requestIndex));
                recyclerManager.getPullSubscribe(NetworkManager.getInstance().topicPolySearch(keyword));
                data.clear();
                TopicLabel label = new TopicLabel();
                TopicLabelMulti multi = new TopicLabelMulti();
                multi.setTopic_poly_title(keyword);
                label.setTopic_poly_multi(multi);
                data.add(0, label);
                recyclerManager.getAdapter().notifyDataSetChanged();
            }
        }

    }

    // 只处理最近一次搜索的结果
    private class SearchPageSubscriber extends HttpResponseSubscriber<ListResult<TopicLabel>> {
        /**
         * Compared with requestIndex on success. For example, if a search for "a" gets index 1 and
         * "ab" then gets index 2, a late response for index 1 is ignored. A matching response
         * replaces the whole list, including the typed-text entry.
         */
        private int index;

        public SearchPageSubscriber(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(ListResult<TopicLabel> data) {
            if (index == requestIndex) {
                recyclerManager.setNewMode(RecyclerMode.BOTTOM);
                TopicLabelSearchActivity.this.data.clear();
                for (TopicLabel label : data.getResp_data()) {
                    label.setType(3);
                }
                TopicLabelSearchActivity.this.data.addAll(data.getResp_data());
                recyclerManager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Receives labels loaded outside this class and appends the saved history after them.
     */
    public void appendLabels(List<TopicLabel> labels) {
        data.addAll(labels);
        data.addAll(TopicLabelUtil.getHistory(getApplicationContext()));
        recyclerManager.getAdapter().notifyDataSetChanged();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard as the screen is destroyed.
        SoftInputUtil.hideSoftInput(this);
    }

    /**
     * Saves the picked label into history as a one-item list, then returns it on the launching
     * intent with result code 1 and finishes.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, int position) {
        SoftInputUtil.hideSoftInput(this);
        selectedLabel = data.get(position);
        Intent intent = getIntent();
        List<TopicLabel> labels = new ArrayList<>();
        labels.add(selectedLabel);
        TopicLabelUtil.saveHistory(getApplicationContext(), labels);
        intent.putExtra("topic_label", selectedLabel);
        setResult(1, intent);
        finish();
    }

    class EmojiFilterWatcher implements TextWatcher {

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Any emoji clears the whole field and the whole list, not just the emoji.
         */
        @Override public void afterTextChanged(Editable s) {
            if (AndroidEmoji.containsEmoji(s.toString())) {
                searchView.getEditText().setText("");
                data.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
