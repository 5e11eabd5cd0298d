/*
 * Lists order chats in a MyListView with pull-to-refresh and load-more, loads them through
 * OrderRecordFragmentPresenter, and opens OrderInfoActivity for a tapped row. onRefreshData
 * replaces the shared data list and onLoadMoreData appends to it. Both clear the loading flag that
 * blocks overlapping requests, and both close the list's refresh and footer views. The fragment is
 * registered on EventBus from onStart until onDestroy, and an UpdateEvaluationEvent reloads the
 * list. No load starts until the first onCreateView schedules a refresh 500 ms later.
 */
package cc.selsanix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.selsanix.R;
import cc.selsanix.activity.OrderInfoActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.OrderListAdapter;
import cc.selsanix.component.MyListView;
import cc.selsanix.datacenter.model.OrderChat;
import cc.selsanix.presenter.OrderRecordFragmentPresenter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because of the constructor that takes arguments. A fragment built
 * through the empty constructor gets its context, adapter and presenter in onCreateView instead.
 */
@SuppressLint("ValidFragment")
public class OrderRecordFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private BaseActivity context;

    private MyListView listView;

    private boolean isRefresh = false;

    /**
     * While firstLoad is true, initData does nothing. The constructor and setDirection therefore
     * never start a load before the first view exists.
     */
    private boolean firstLoad = true;
    private List<OrderChat> data = new ArrayList<>();

    private OrderListAdapter listAdapter;
    /**
     * This value is only ever 0. Refreshes send it, while load-more sends the last row's id in its
     * place.
     */
    private int page = 0;
    private int type;
    private OrderRecordFragmentPresenter presenter;
    /**
     * Set before each loadOrders call from the list callbacks and initData, and cleared by the two
     * result callbacks. While it is set, the list callbacks start no new request.
     */
    private boolean loading = false;
    private boolean dataLoaded = true;
    private String filter = null;
    private View emptyView;
    private int direction;
    private String lastOrderSn;

    public OrderRecordFragment() {
    }


    public OrderRecordFragment(BaseActivity context, int type, int direction, String filter) {
        this.filter = filter;
        this.context = context;
        this.type = type;
        this.direction = direction;
        this.listAdapter = new OrderListAdapter(context, data, this);
        // initData runs before the presenter exists. This works only because firstLoad is still
        // true here, so initData returns without touching the presenter.
        initData();
        presenter = new OrderRecordFragmentPresenter(context, this);
    }


    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if an object registers twice. onStart can run again after onStop while
        // unregistering happens only in onDestroy, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initData() {
        if (!firstLoad) {
            loading = true;
            isRefresh = true;
            presenter.loadOrders(direction, page, type, filter);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_list_fragment, container, false);
        listView = (MyListView) v.findViewById(R.id.list);
        emptyView = v.findViewById(R.id.no_data);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        if (context == null) {
            context = (BaseActivity) getActivity();
        }
        if (listAdapter == null) {
            listAdapter = new OrderListAdapter(context, data, this);
        }
        if (presenter == null) {
            presenter = new OrderRecordFragmentPresenter(context, this);
        }

        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    loading = true;
                    isRefresh = true;
                    presenter.loadOrders(direction, page, type, filter);
                }
            }

            @Override
            public void onLoadingMore() {
                if (!loading) {
                    loading = true;
                    isRefresh = false;
                    // Load-more pages by cursor. It passes the id of the last shown row, or 0 when
                    // the list is empty, where a refresh passes the page. For example, rows ending
                    // at id 57 send 57.
                    presenter.loadOrders(direction, data.isEmpty() ? 0 : data.get(data.size() - 1).getId(), type, filter);
                }

            }
        });
        listView.setAdapter(listAdapter);

        // Only the first onCreateView schedules this delayed refresh. Clearing firstLoad also lets
        // initData load from then on.
        if (firstLoad) {
            firstLoad = false;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setState(2);
                    listView.onLvRefresh();
                }
            }, 500);
        }
        return v;
    }


    public void onRefreshData(List<OrderChat> orderChats) {
        dataLoaded = false;
        loading = false;
        // A null or empty refresh result keeps the old rows. Only a non-empty result replaces
        // them.
        if (orderChats != null && orderChats.size() > 0) {
            data.clear();
            data.addAll(orderChats);
            listAdapter.notifyDataSetChanged();
        }
        updateViewState();
    }

    public void onLoadMoreData(List<OrderChat> orderChats) {
        loading = false;
        if (orderChats != null && orderChats.size() > 0) {
            data.addAll(orderChats);
            listAdapter.notifyDataSetChanged();
        }
        updateViewState();
    }

    /**
     * Closes both the refresh header and the load-more footer whichever load finished, then
     * records the order number of the last row.
     */
    private void updateViewState() {
        listView.onRefreshComplete();
        listView.hideFooterView();
        if (data.size() > 0) {
            lastOrderSn = data.get(data.size() - 1).getOrder_sn();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one, so the list is taken to have one header row before the
        // data. Tapping the first order arrives as position 1 and reads data.get(0).
        OrderChat order = data.get(position - 1);
        Intent intent = new Intent(context, OrderInfoActivity.class);
        intent.putExtra("order", order);
        context.launchActivity(intent);
    }


    public int getDirection() {
        return direction;
    }


    /**
     * Empties the rows and resets the page for the new direction. initData reloads at once only
     * after the first view has been created. Before that, the first delayed refresh picks up the
     * new direction.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        data.clear();
        page = 0;
        initData();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The onEventMainThread name makes greenrobot EventBus deliver this event on the main thread.
     * It clears firstLoad so that initData is not skipped, and the reload then replaces the rows.
     */
    public void onEventMainThread(UpdateEvaluationEvent event) {
        firstLoad = false;
        initData();
    }


    /**
     * Carries no data. Posting it only triggers the reload above.
     */
    public static class UpdateEvaluationEvent {
        public UpdateEvaluationEvent() {

        }
    }

}
