package cc.selsanix.component.recyclervew;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.component.recyclervew.listener.OnBothRefreshListener;
import cc.selsanix.component.recyclervew.listener.OnLoadMoreListener;
import cc.selsanix.component.recyclervew.listener.OnPullDownListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * A RecyclerView to pull down for a refresh (modes TOP and BOTH), with an empty and an error
 * view over it and an optional pinned view on top. Paging at the bottom is done by its
 * LoadMoreRecyclerListener, which asks getOnLoadMoreListener().
 */
public class RefreshRecyclerView extends PtrFrameLayout {
    private final RecyclerView recyclerView;
    private final FrameLayout content;
    private final TextView emptyView;
    private final TextView errorView;
    private OnPullDownListener onPullDownListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean busy;
    private boolean refreshAgain;

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        content.addView(recyclerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = addMessage(R.string.list_empty);
        errorView = addMessage(R.string.network_fail);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorView();
                autoRefresh();
            }
        });
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
        addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                busy = false;
                if (refreshAgain) {
                    refreshAgain = false;
                    post(new Runnable() { // the frame is at rest only once its handlers are told
                        @Override
                        public void run() {
                            autoRefresh();
                        }
                    });
                }
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                busy = true;
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
            }
        });
        onFinishInflate();
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View c, View header) {
                return !recyclerView.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (onPullDownListener != null) onPullDownListener.onPullDown();
                else refreshComplete();
            }
        });
        setMode(RecyclerMode.NONE);
    }

    private TextView addMessage(int text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        content.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * The list inside.
     */
    public RecyclerView real() {
        return recyclerView;
    }

    /**
     * TOP and BOTH allow the pull-down refresh; NONE and BOTTOM do not.
     */
    public void setMode(RecyclerMode mode) {
        setEnabled(mode == RecyclerMode.TOP || mode == RecyclerMode.BOTH);
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        onPullDownListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setOnBothRefreshListener(OnBothRefreshListener listener) {
        onPullDownListener = listener;
        onLoadMoreListener = listener;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    /**
     * Keeps view over the top of the list (it does not scroll with it).
     */
    public void addPinView(View view) {
        content.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        if (decor != null) recyclerView.addItemDecoration(decor);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        if (animator != null) recyclerView.setItemAnimator(animator);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void showEmptyView() {
        emptyView.setVisibility(VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    public void showErrorView() {
        emptyView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    public void hideErrorView() {
        errorView.setVisibility(GONE);
    }

    /**
     * A refresh asked for while another is under way (whose answer may predate what this one is to show) runs once that
     * one is done; PtrFrameLayout would drop it.
     */
    @Override
    public void autoRefresh() {
        if (busy) refreshAgain = true;
        else super.autoRefresh();
    }

    /**
     * The pull header's scroller posts its next step with post(); each step runs on the next animation
     * frame, so that the scroll follows the frame clock.
     */
    @Override
    public boolean post(Runnable action) {
        postOnAnimation(action);
        return true;
    }
}
