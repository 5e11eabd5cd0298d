/*
 * Shows the user's course orders in a recycler list that supports pull-to-refresh and load-more,
 * filtered by type and status, and opens a detail screen when a row is tapped. onCreateView builds
 * the adapter over the shared mData list and wires two response subscribers into
 * RefreshRecyclerAdapterManager. It then starts an automatic refresh. The manager's pull-down and
 * load-more callbacks call refreshData and loadMoreData, which pass the network observables to the
 * manager. The pull subscriber replaces mData, the load-more subscriber appends to it, and both
 * notify the adapter. setBaseActivity must be called before onCreateView, because the adapter and
 * the manager's into call both use baseActivity.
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
import cc.selsanix.activity.CourseOrderDetailActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.OrderCourseAdapter;
import cc.selsanix.component.recyclervew.RecycleViewDivider;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.listener.OnBothRefreshListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.datacenter.model.OrderCourse;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class OrderCourseFragment extends BaseFragment implements RefreshRecyclerViewAdapter.OnItemClickListener {
    private RefreshRecyclerView recyclerView;
    private OrderCourseAdapter courseAdapter;
    private RefreshRecyclerAdapterManager adapterManager;
    /**
     * The adapter, the manager's cache and both subscribers all hold this one list. It is only
     * cleared and refilled, never reassigned, so they all keep seeing the same rows.
     */
    private List<OrderCourse> mData = new ArrayList<>();
    private BaseActivity baseActivity;
    /**
     * Every pull request sends these values. They stay at 1 and 0 until setType or setStatus
     * changes them.
     */
    private int type = 1;
    private int status = 0;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBaseActivity(BaseActivity activity) {
        this.baseActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_course_fragment, null);
        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.listView);
        courseAdapter = new OrderCourseAdapter(baseActivity, mData);
        // Appends the next page to the shown rows. A null response, or a null list inside it,
        // leaves the rows untouched.
        HttpResponseSubscriber<ListResult<OrderCourse>> loadMoreSubscriber = new HttpResponseSubscriber<ListResult<OrderCourse>>() {
            @Override
            public void onSuccess(ListResult<OrderCourse> orderCourseListResult) {
                if (orderCourseListResult != null && orderCourseListResult.getResp_data() != null) {
                    mData.addAll(orderCourseListResult.getResp_data());
                    adapterManager.getAdapter().notifyDataSetChanged();
                }
            }
        };
        // Replaces all rows with the first page, but only when that page has at least one item.
        // For example, a refresh that returns zero orders keeps the previous list on screen
        // instead of emptying it.
        HttpResponseSubscriber<ListResult<OrderCourse>> pullSubscriber = new HttpResponseSubscriber<ListResult<OrderCourse>>() {
            @Override
            public void onSuccess(ListResult<OrderCourse> orderCourseListResult) {
                if (orderCourseListResult != null && orderCourseListResult.getResp_data() != null) {
                    if (orderCourseListResult.getResp_data().size() > 0) {
                        mData.clear();
                        mData.addAll(orderCourseListResult.getResp_data());
                        adapterManager.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        };
        // BOTH mode lets a pull-down and a scroll to the end each reach the listener below. The
        // into call attaches everything to recyclerView, using baseActivity.
        adapterManager = new RefreshRecyclerAdapterManager<OrderCourse>(courseAdapter, new LinearLayoutManager(getContext()))
                .setMode(RecyclerMode.BOTH)
                .setLoadMoreSubscriber(loadMoreSubscriber)
                .setLoadPullSubscriber(pullSubscriber)
                .setCacheData(mData)
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {
                        refreshData();
                    }

                    @Override
                    public void onLoadMore() {
                        loadMoreData();
                    }
                })
                .setOnItemClickListener(this)
                .into(recyclerView, baseActivity);
        adapterManager.autoRefresh();
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), 0));
        return view;
    }

    /**
     * Always asks for the first page of the current type and status. A value stored through
     * setStatus only reaches the server when this runs again.
     */
    public void refreshData() {
        // Every request is added to subscriptions so the base fragment keeps track of it.
        Subscription subscription = adapterManager.getPullSubscribe(NetworkManager.getInstance().getOrderCourses(type, status));
        subscriptions.add(subscription);
    }

    public void loadMoreData() {
        // Paging follows the manager's next-page value. When it is null there is no further page,
        // so nothing is requested. The subscription is tracked only when getMoreSubscribe returns
        // one.
        if (adapterManager.getNextPage() != null) {
            Subscription subscription = adapterManager.getMoreSubscribe(NetworkManager.getInstance().getMoreOrderCourses(adapterManager.getNextPage()));
            if (subscription != null) {
                subscriptions.add(subscription);
            }
        }
    }


    /**
     * Before the view exists this only stores the type, and the first autoRefresh in onCreateView
     * picks it up. After that a type change drops the old type's rows and next page and reloads at
     * once, since an empty result leaves both as they are. setStatus only stores its value.
     */
    public void setType(int type) {
        this.type = type;
        if (recyclerView != null) {
            mData.clear();
            adapterManager.getAdapter().notifyDataSetChanged();
            adapterManager.setNextPage(null);
            adapterManager.autoRefresh();
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, int position) {
        // The position indexes mData directly, so adapter positions must match list indexes with
        // no header offset. A null entry is ignored.
        OrderCourse orderCourse = mData.get(position);
        if (orderCourse != null) {
            Intent intent = new Intent(baseActivity, CourseOrderDetailActivity.class);
            // The whole order travels in the "order_model" extra, so OrderCourse has to be
            // Parcelable or Serializable for this putExtra call to compile.
            intent.putExtra("order_model", orderCourse);
            baseActivity.startActivity(intent);
        }
    }
}
