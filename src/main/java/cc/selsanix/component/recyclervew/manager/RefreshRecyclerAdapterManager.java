/*
 * Wraps a caller's adapter in a RefreshRecyclerViewAdapter and binds it, with pull-to-refresh and
 * load-more paging, to a RefreshRecyclerView. The chained setters only store values. into() reads
 * them and attaches listeners, decoration and the layout manager, so settings made afterwards take
 * effect only when into() runs again, as setNewMode does. getPullSubscribe loads the first page
 * and getMoreSubscribe loads the following ones, and both share the nextPage cursor. The
 * hasGetData flag, the cached list and nextPage together decide whether the empty view, error
 * view, loading footer or load-over footer is shown.
 */
package cc.selsanix.component.recyclervew.manager;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.SuperBaseActivity;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.listener.LoadMoreRecyclerListener;
import cc.selsanix.component.recyclervew.listener.OnBothRefreshListener;
import cc.selsanix.component.recyclervew.listener.OnLoadMoreListener;
import cc.selsanix.component.recyclervew.listener.OnPullDownListener;
import cc.selsanix.component.recyclervew.listener.OnScrollPositionVisiableListener;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;

import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class RefreshRecyclerAdapterManager<T> {

    private RefreshRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Chooses which refresh listener into() installs and what the completion methods do. If it
     * stays null, no mode branch runs.
     */
    private RecyclerMode mode;
    private RecyclerView.ItemAnimator mItemAnimator;
    private RecyclerView.ItemDecoration mDecor;
    private RefreshRecyclerView recyclerView;
    private LoadMoreRecyclerListener loadMoreRecyclerListener;
    private RefreshRecyclerViewAdapter.OnItemClickListener mOnItemClickListener;
    private HttpResponseSubscriber<ListResult<T>> loadPullSubscriber;
    private HttpResponseSubscriber<ListResult<T>> loadMoreSubscriber;
    private PtrHandler ptrHandler;
    private View mPinView;
    private OnBothRefreshListener mOnBothRefreshListener;
    private OnPullDownListener mOnPullDownListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private RefreshRecyclerViewAdapter.OnItemLongClickListener mOnItemLongClickListener;
    private OnScrollPositionVisiableListener onScrollListener;
    /**
     * Cursor for the next page; null means there are no more pages, and getMoreSubscribe then
     * skips the request.
     */
    private String nextPage;
    /**
     * Cached list set by the caller; it is only read to decide whether an empty or error view is
     * needed.
     */
    private List data;
    private SuperBaseActivity baseActivity;
    /**
     * getMoreSubscribe sets this to true and a pull success sets it to false, so a load-more
     * response that arrives after a newer pull success is ignored.
     */
    boolean loadMoreDataValide = true;

    public RefreshRecyclerAdapterManager(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        mAdapter = new RefreshRecyclerViewAdapter(adapter);
        if (layoutManager == null)
            throw new NullPointerException("Couldn't resolve a null object reference of LayoutManager");
        mLayoutManager = layoutManager;
        // Only grid layouts need the span lookup, so that header and footer views stretch across
        // every column instead of taking one cell.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new HeaderSapnSizeLookUp(mAdapter, ((GridLayoutManager) layoutManager).getSpanCount()));
        }
        mLayoutManager = layoutManager;
    }

    public ArrayList<View> getHeadViews() {
        return mAdapter.getHeaderViews();
    }

    public ArrayList<View> getFooterViews() {
        return mAdapter.getFooterViews();
    }

    public RefreshRecyclerAdapterManager<T> addOnScrollListener(OnScrollPositionVisiableListener listener) {
        this.onScrollListener = listener;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> addHeaderView(View view) {
        mAdapter.addHeaderView(view);
        return this;
    }

    public RefreshRecyclerAdapterManager<T> addHeaderView(View view, int position) {
        mAdapter.addHeaderView(view, position);
        return this;
    }

    public RefreshRecyclerAdapterManager<T> addFooterView(View view) {
        mAdapter.addFooterView(view);
        return this;
    }

    public RefreshRecyclerAdapterManager<T> addPinView(View view) {
        this.mPinView = view;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> removeHeaderView(View view) {
        mAdapter.removeHeader(view);
        return this;
    }

    public RefreshRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    public RefreshRecyclerAdapterManager<T> setOnBothRefreshListener(OnBothRefreshListener listener) {
        this.mOnBothRefreshListener = listener;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> setOnPullDownListener(OnPullDownListener listener) {
        this.mOnPullDownListener = listener;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> removeFooterView(View view) {
        mAdapter.removeFooter(view);
        return this;
    }

    public RefreshRecyclerAdapterManager<T> setMode(RecyclerMode mode) {
        this.mode = mode;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> setOnItemClickListener(RefreshRecyclerViewAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> setOnItemLongClickListener(RefreshRecyclerViewAdapter.OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
        return this;
    }

    /**
     * Throws unless into() has attached a view. Only BOTH and BOTTOM modes have a load-more
     * listener to notify.
     */
    public void onMoreCompleted() {
        if (recyclerView == null)
            throw new NullPointerException("recyclerView is null");
        if (mAdapter == null)
            throw new NullPointerException("adapter is null");
        if (RecyclerMode.BOTH == mode || RecyclerMode.BOTTOM == mode) {
            if (loadMoreRecyclerListener != null) {
                loadMoreRecyclerListener.onRefreshComplete();
            }
        }
    }

    public void onPullCompleted() {
        onPullCompleted(0);
    }

    /**
     * The public overload passes 0, which hides both the empty and the error views. State 1 shows
     * the empty view and state 2 shows the error view.
     */
    private void onPullCompleted(int state) {
        if (recyclerView == null)
            throw new NullPointerException("recyclerView is null");
        if (mAdapter == null)
            throw new NullPointerException("adapter is null");
        // A fresh pull removes any load-over footer left from the previous paging session.
        hideLoadOverView();
        if (RecyclerMode.BOTH == mode) {
            recyclerView.refreshComplete();
            // After a refresh, BOTH mode shows the footer loader again so paging can continue,
            // while TOP mode hides it because it has no load-more.
            loadMoreRecyclerListener.showFootLoadingView();
        }
        if (RecyclerMode.TOP == mode) {
            recyclerView.refreshComplete();
            loadMoreRecyclerListener.hideFootLoadingView();
        }
        if (state == 0) {
            recyclerView.hideEmptyView();
            recyclerView.hideErrorView();
        } else if (state == 1) {
            recyclerView.showEmptyView();
        } else if (state == 2) {
            recyclerView.showErrorView();
        }
    }

    public RefreshRecyclerView getRefreshRecyclerView() {
        if (recyclerView == null)
            throw new NullPointerException("Couldn't resolve a null object reference of RefreshRecyclerView");
        return recyclerView;
    }

    public RecyclerView getRecyclerView() {
        if (recyclerView == null)
            throw new NullPointerException("Couldn't resolve a null object reference of RefreshRecyclerView");
        return recyclerView.real();
    }

    public RefreshRecyclerAdapterManager<T> setItemAnimator(RecyclerView.ItemAnimator animator) {
        this.mItemAnimator = animator;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> addItemDecoration(RecyclerView.ItemDecoration decor) {
        this.mDecor = decor;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> setPtrHandler(PtrHandler handler) {
        this.ptrHandler = handler;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> into(RefreshRecyclerView recyclerView, SuperBaseActivity baseActivity) {
        if (recyclerView == null)
            throw new NullPointerException("Couldn't resolve a null object reference of RefreshRecyclerView");
        mAdapter.putLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setMode(mode);
        this.baseActivity = baseActivity;
        // When into() is called again, the listener is removed from the previously bound view so
        // scroll listeners do not pile up across re-binds.
        if (loadMoreRecyclerListener != null && this.recyclerView != null)
            this.recyclerView.real().removeOnScrollListener(loadMoreRecyclerListener);
        loadMoreRecyclerListener = new LoadMoreRecyclerListener(baseActivity, mode, recyclerView);
        loadMoreRecyclerListener.addOnScrollListener(onScrollListener);
        recyclerView.addOnScrollListener(loadMoreRecyclerListener);
        // Each mode installs only its own listener, and only when the caller set one. The
        // PtrHandler is applied only together with a refresh listener.
        if (RecyclerMode.BOTH == mode) {
            if (mOnBothRefreshListener != null) {
                recyclerView.setOnBothRefreshListener(mOnBothRefreshListener);
                if (ptrHandler != null) {
                    recyclerView.setPtrHandler(ptrHandler);
                }
            }
        } else if (RecyclerMode.TOP == mode) {
            if (mOnPullDownListener != null) {
                recyclerView.setOnPullDownListener(mOnPullDownListener);
                if (ptrHandler != null) {
                    recyclerView.setPtrHandler(ptrHandler);
                }
            }
        } else if (RecyclerMode.BOTTOM == mode) {
            if (mOnLoadMoreListener != null) {
                recyclerView.setOnLoadMoreListener(mOnLoadMoreListener);
            }
        }
        // This removal uses the old recyclerView field, which is why the field is reassigned only
        // further down.
        if (this.recyclerView != null && mDecor != null)
            this.recyclerView.real().removeItemDecoration(mDecor);
        recyclerView.addItemDecoration(mDecor);
        recyclerView.setItemAnimator(mItemAnimator);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mAdapter.setOnItemLongClickListener(mOnItemLongClickListener);
        mAdapter.setItemRemoved(new RefreshRecyclerViewAdapter.OnItemRemoved() {
            @Override
            public void itemRemoved(final int position) {
                // A removal reported at position 0 clears hasGetData, so later empty pull
                // responses can show the empty view again.
                if (position == 0) {
                    hasGetData = false;
                    showEmptyView();
                }
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        // The field is assigned after the cleanup above, so those removals target the previously
        // bound view.
        this.recyclerView = recyclerView;
        if (mPinView != null) {
            recyclerView.addPinView(mPinView);
        }
        return this;
    }

    /**
     * The false case only hides the footer loader; the true case also appends the load-over
     * footer.
     */
    public void onLoadCompleted(boolean isLoadOver) {
        loadMoreRecyclerListener.hideFootLoadingView();
        if (isLoadOver)
            showLoadOverView();
    }

    public void hideLoadOverView() {
        if (overView != null)
            removeFooterView(overView);
    }

    private View overView;

    /**
     * The view is inflated once and then reused, so hideLoadOverView can remove the same instance
     * later. It needs into() to have run first, because the context comes from recyclerView.
     */
    public void showLoadOverView() {
        if (overView == null)
            overView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_load_over, null);
        addFooterView(overView);
    }

    /**
     * Needs the listener created by into(). A non-null page keeps the footer loader visible, and
     * null hides it.
     */
    public void setNextPage(String next_page) {
        this.nextPage = next_page;
        if (next_page == null) {
            loadMoreRecyclerListener.hideFootLoadingView();
        } else {
            loadMoreRecyclerListener.showFootLoadingView();
        }
    }

    public Subscription getPullSubscribe(Observable<ListResult<T>> observable) {
        return observable.subscribe(new HttpResponseSubscriber<ListResult<T>>() {
            @Override
            public void onSuccess(ListResult<T> data) {
                // Both completion calls come first, so the refresh and load-more indicators stop
                // whatever the response contains.
                onPullCompleted();
                onMoreCompleted();
                loadMoreDataValide = false;
                // The caller's pull subscriber is notified only for a non-empty page. For example,
                // with an empty page, hasGetData false and no cached list, the empty view is
                // shown. If hasGetData is true, the current list stays as it is.
                if (data != null && data.getResp_data() != null && data.getResp_data().size() > 0) {
                    if (loadPullSubscriber != null)
                        loadPullSubscriber.onSuccess(data);
                    String next_page = data.getNext_page();
                    setNextPage(next_page);
                    // With next_page null, setNextPage has already hidden the loader;
                    // onLoadCompleted(false) adds no load-over footer on the first page.
                    if (next_page == null) {
                        onLoadCompleted(false);
                    }
                    hasGetData = true;
                } else if (!hasGetData && (RefreshRecyclerAdapterManager.this.data == null || RefreshRecyclerAdapterManager.this.data.size() == 0)) {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(ApiException e) {
                onPullCompleted();
                if (loadPullSubscriber != null)
                    loadPullSubscriber.onFailure(e);
                if (e != null)
                    baseActivity.showToast(e.getMessage());
                // The error view appears only when nothing has been loaded or cached. Otherwise
                // the toast alone reports the failure.
                if ((RefreshRecyclerAdapterManager.this.data == null || RefreshRecyclerAdapterManager.this.data.size() == 0) && !hasGetData) {
                    showErrorView();
                }
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        });
    }

    public Subscription getMoreSubscribe(Observable<ListResult<T>> observable) {
        loadMoreDataValide = true;
        Subscription subscription = null;
        // With no next page, nothing is subscribed, the method returns null and the load-more
        // indicator is just stopped.
        if (nextPage != null) {
            subscription = observable.subscribe(new HttpResponseSubscriber<ListResult<T>>() {
                @Override
                public void onSuccess(ListResult<T> tListResult) {
                    if (loadMoreDataValide) {
                        onMoreCompleted();
                        Log.e("tag", "more completed");
                        // A null next page ends paging: onLoadCompleted(true) hides the loader and
                        // adds the load-over footer. A null result does the same but leaves
                        // nextPage unchanged.
                        if (tListResult == null || tListResult.getNext_page() == null) {
                            onLoadCompleted(true);
                        }
                        if (tListResult != null) {
                            setNextPage(tListResult.getNext_page());
                            loadMoreSubscriber.onSuccess(tListResult);
                        }
                    }
                }

                @Override
                public void onFailure(ApiException e) {
                    onMoreCompleted();
                    Log.e("tag", "more completed");
                    if (e != null && e.getMessage() != null) baseActivity.showToast(e.getMessage());
                }

                @Override
                protected boolean isShowToast() {
                    return false;
                }
            });
        } else {
            onMoreCompleted();
        }
        return subscription;
    }

    /**
     * Becomes true after the first non-empty pull and stays true until the adapter reports a
     * removal at position 0.
     */
    protected boolean hasGetData = false;

    private void showEmptyView() {
        recyclerView.showEmptyView();
    }

    private void showErrorView() {
        recyclerView.showErrorView();
    }


    public RefreshRecyclerAdapterManager<T> setLoadMoreSubscriber(HttpResponseSubscriber<ListResult<T>> loadMoreSubscriber) {
        this.loadMoreSubscriber = loadMoreSubscriber;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> setLoadPullSubscriber(HttpResponseSubscriber<ListResult<T>> loadPullSubscriber) {
        this.loadPullSubscriber = loadPullSubscriber;
        return this;
    }

    public RefreshRecyclerAdapterManager<T> setCacheData(List data) {
        this.data = data;
        return this;
    }

    public String getNextPage() {
        return nextPage;
    }

    /**
     * Does nothing before into(). Otherwise it starts a refresh 100 ms later through the view's
     * message queue.
     */
    public void autoRefresh() {
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * Every header and footer is cleared, including the load-over view, so callers must add their
     * own headers again. It re-binds to the stored view, so into() must have been called before.
     */
    public void setNewMode(RecyclerMode newMode) {
        setMode(newMode);
        mAdapter.clearHeaderView();
        mAdapter.clearFooterView();
        into(recyclerView, baseActivity);
    }
}
