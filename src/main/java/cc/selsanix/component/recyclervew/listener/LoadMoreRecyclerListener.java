/*
 * On every scroll, finds the first and last visible positions for the current layout manager,
 * reports them, and may start the next page. Two flags gate paging. footerShown is set by
 * showFootLoadingView and cleared by hideFootLoadingView. loading is set when a page is requested
 * and cleared only by onRefreshComplete, so the caller must call onRefreshComplete after each page
 * or no further page is ever requested.
 */
package cc.selsanix.component.recyclervew.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import cc.selsanix.activity.base.SuperBaseActivity;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.widget.RotateLoadingLayout;

/**
 * Paging for a RefreshRecyclerView: in modes BOTH and BOTTOM, once the last item shows while the
 * loading footer is there, the view's load-more listener is asked once, until onRefreshComplete.
 * It also reports the visible positions to an OnScrollPositionVisiableListener.
 */
public class LoadMoreRecyclerListener extends RecyclerView.OnScrollListener {
    private final RecyclerMode mode;
    private final RefreshRecyclerView view;
    private final RotateLoadingLayout footer;
    private OnScrollPositionVisiableListener positionListener;
    private boolean footerShown;
    private boolean loading;

    public LoadMoreRecyclerListener(SuperBaseActivity activity, RecyclerMode mode, RefreshRecyclerView view) {
        this.mode = mode;
        this.view = view;
        // Built once and reused, so both the add and the remove act on the same footer instance.
        footer = new RotateLoadingLayout(activity);
    }

    public void addOnScrollListener(OnScrollPositionVisiableListener listener) {
        positionListener = listener;
    }

    public void onRefreshComplete() {
        loading = false;
    }

    public void showFootLoadingView() {
        // In other modes the footer is not added and footerShown stays false, so onScrolled never
        // asks for more.
        if (mode == RecyclerMode.BOTH || mode == RecyclerMode.BOTTOM) {
            adapter().addFooterLoadingView(footer);
            footerShown = true;
        }
    }

    public void hideFootLoadingView() {
        // Removes the footer and clears the flag whatever the mode.
        adapter().removeFooter(footer);
        footerShown = false;
    }

    private RefreshRecyclerViewAdapter adapter() {
        // Assumes the list's adapter is a RefreshRecyclerViewAdapter; any other adapter makes this
        // cast throw ClassCastException.
        return (RefreshRecyclerViewAdapter) view.real().getAdapter();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int first;
        int last;
        if (manager instanceof StaggeredGridLayoutManager) {
            // Passing null makes the manager allocate the arrays, with one entry per span.
            int[] firsts = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            int[] lasts = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            // first comes from the first span. last is the largest position across all spans: for
            // lasts {10, 12, 11} it is 12.
            first = firsts[0];
            last = lasts[lasts.length - 1];
            for (int position : lasts) last = Math.max(last, position);
        } else if (manager instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else {
            // Other layout managers get no position report and no paging.
            return;
        }
        if (positionListener != null) positionListener.onscroll(first, last);
        // Fires when the last visible position reaches the end of the manager's count. With an
        // item count of 21, it fires once position 20 shows.
        if (footerShown && !loading && last >= manager.getItemCount() - 1 && view.getOnLoadMoreListener() != null) {
            // Set before the callback, so a scroll event raised while onLoadMore runs does not ask
            // again.
            loading = true;
            view.getOnLoadMoreListener().onLoadMore();
        }
    }
}
