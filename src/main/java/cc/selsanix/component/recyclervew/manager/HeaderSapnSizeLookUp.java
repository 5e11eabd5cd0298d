/*
 * Makes header and footer rows of a grid fill a whole row, while every other adapter position
 * takes one span.
 */
package cc.selsanix.component.recyclervew.manager;

import android.support.v7.widget.GridLayoutManager;

import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;

public class HeaderSapnSizeLookUp extends GridLayoutManager.SpanSizeLookup {

    private RefreshRecyclerViewAdapter mAdapter;
    private int mSpanSize;

    public HeaderSapnSizeLookUp(RefreshRecyclerViewAdapter adapter, int spanSize) {
        this.mAdapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeader = mAdapter.isHeader(position)
                || mAdapter.isFooter(position);
        // With span count 3, a header at position 0 returns 3 and an ordinary item returns 1.
        return isHeader ? mSpanSize : 1;
    }

}
