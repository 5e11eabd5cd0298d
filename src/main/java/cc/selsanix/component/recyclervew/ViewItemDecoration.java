package cc.selsanix.component.recyclervew;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.selsanix.adapter.ChannelRecyclerViewAdapter;

/**
 * The gap between the cells of the channel grid: each cell is inset by DIVIDER / 4 px on every
 * side, so it shrinks by DIVIDER / 2 as ChannelRecyclerViewAdapter sizes it.
 */
public class ViewItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int inset = ChannelRecyclerViewAdapter.DIVIDER / 4;
        outRect.set(inset, inset, inset, inset);
    }
}
