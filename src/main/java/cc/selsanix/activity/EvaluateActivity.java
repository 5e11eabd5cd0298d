/*
 * Shows a user's received evaluations as a paged list. initView reads the "userid" extra, binds
 * the adapter to the activity's evaluates list and asks EvaluatePresenter for the first page with
 * lastId 0. The presenter answers through showEvaluates, which appends each page and moves lastId
 * to the id of that page's last item. The scroll listener requests the next page with that cursor
 * once scrolling stops on the final row while the footer is shown.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.EveluateAdapter;
import android.support.v7.widget.DividerItemDecoration;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.presenter.EvaluatePresenter;

import java.util.ArrayList;
import java.util.List;

public class EvaluateActivity extends BaseActivity implements EvaluatePresenter.View {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EveluateAdapter adapter;

    private EvaluatePresenter presenter;

    private String userid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_recyclerview);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // 设置标题
        setTitleText(getString(R.string.title_activity_evaluate));
        userid = getIntent().getStringExtra("userid");
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);

        // 使用 LinearLayoutManager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new EveluateAdapter(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(scrollListener);
        // Binds the still-empty list before the first request; showEvaluates binds it again when
        // the first page arrives.
        adapter.setmData(evaluates);
        presenter = new EvaluatePresenter();
        presenter.attachView(this);
        presenter.loadEvaluates(userid, lastId);
    }

    @Override
    public void onClick(View v) {

    }


    List<Evaluate> evaluates = new ArrayList<Evaluate>();
    private int lastId = 0;

    @Override
    public void showEvaluates(List<Evaluate> evaluates) {
        // The footer is turned on for every reply and turned off again when the page comes back
        // empty or null, which also stops the scroll listener from asking for more.
        adapter.isShowFooter(true);
        if (this.evaluates == null) {
            this.evaluates = new ArrayList<>();
        }
        if (evaluates != null) {
            this.evaluates.addAll(evaluates);
        }

        // lastId still 0 means this is the first page, so the list is bound afresh; later pages
        // only need a refresh.
        if (lastId == 0) {
            adapter.setmData(this.evaluates);
            if (evaluates == null || evaluates.size() == 0) {
                adapter.isShowFooter(false);
            }
        }else{
            if (evaluates == null || evaluates.size() == 0) {
                adapter.isShowFooter(false);
            }
            adapter.notifyDataSetChanged();
        }

        // An empty page leaves lastId unchanged; e.g. a page ending in an evaluation with id 42
        // makes the next request start from 42.
        if (evaluates != null && evaluates.size() > 0) {
            lastId = evaluates.get(evaluates.size() - 1).getId();
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        //标记最后一条展示位置
        private int lastVisiblePosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loads only when scrolling has stopped, the last visible position is the adapter's
            // final item (position 9 of 10 items gives 9 + 1 == 10), and the footer is still
            // shown.
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    lastVisiblePosition + 1 == adapter.getItemCount() && adapter.isShowFooter()) {

                presenter.loadEvaluates(userid, lastId);
            }
        }
    };
}
