/*
 * Wraps another RecyclerView adapter and places a list of header views before its items and a list
 * of footer views after them, so positions run headers, then wrapped items, then footers. Each
 * method converts between a combined position and the wrapped adapter's own position by
 * subtracting the header count. A data observer registered on the wrapped adapter forwards its
 * change events, shifted by that count. Header types are Integer.MIN_VALUE plus the header's index
 * and footer types are the footer view's hashCode; both are recorded so onCreateViewHolder can
 * wrap the stored View instead of asking the wrapped adapter.
 */
package cc.selsanix.component.recyclervew.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.component.recyclervew.holder.RecyclerHeaderViewHolder;
import cc.selsanix.component.recyclervew.widget.RotateLoadingLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class RefreshRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE + 1;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrayList<View> mFooterViews = new ArrayList<>();
    /**
     * Types handed out by getItemViewType are added here, and onCreateViewHolder checks membership
     * to tell header and footer types from wrapped ones.
     */
    private ArrayList<Integer> mHeaderViewTypes = new ArrayList<>();
    private ArrayList<Integer> mFooterViewTypes = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;

    private OnItemRemoved itemRemoved;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public RefreshRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        this.setAdapter(adapter);
    }

    public RefreshRecyclerViewAdapter() {
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        if (adapter != null) {
            if (adapter instanceof RecyclerView.Adapter) {
                // The old adapter's items are announced as removed and its observer is detached
                // before the swap, so its later changes no longer reach this list.
                if (mAdapter != null) {
                    notifyItemRangeRemoved(getHeadersCount(), mAdapter.getItemCount());
                    mAdapter.unregisterAdapterDataObserver(mDataObserver);
                }
                mAdapter = adapter;
                mAdapter.registerAdapterDataObserver(mDataObserver);
                // The new items are inserted after the headers, e.g. with 2 headers and 5 items
                // the range is positions 2 to 6.
                notifyItemRangeInserted(getHeadersCount(), mAdapter.getItemCount());
            } else {
                throw new RuntimeException("A RecyclerView.Adapter is Need");
            }

        }

    }

    public boolean removeHeader(View headerView) {
        boolean result = false;
        if (mHeaderViews.contains(headerView)) {
            mHeaderViews.remove(headerView);
            notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    public View getLastFooter(){
        // Throws IndexOutOfBoundsException when there are no footers; getFirstHeader below does
        // the same with no headers.
        return mFooterViews.get(mFooterViews.size() - 1);
    }

    public View getFirstHeader(){
        return mHeaderViews.get(0);
    }

    public int removeFooter(View footerView) {
        int index = -1;
        if (mFooterViews.contains(footerView)) {
            // The index is read before removal, so the caller gets the slot the footer held, or -1
            // when it was not present.
            index = mFooterViews.indexOf(footerView);
            mFooterViews.remove(footerView);
            notifyDataSetChanged();
        }
        return index;
    }

    @Override
    public int getItemCount() {
        // Order is headers, wrapped items, footers, e.g. 2 headers, 5 items and 1 footer give 8.
        return mAdapter != null ?
                getHeadersCount() + getFootersCount() + mAdapter.getItemCount() :
                getHeadersCount() + getFootersCount();
    }

    @Override
    public long getItemId(int position) {
        int headerCount = getHeadersCount();
        if (mFooterViews != null && position >= headerCount) {
            int adjPosition = position - headerCount;
            if (adjPosition < mAdapter.getItemCount()) {
                return mAdapter.getItemId(adjPosition);
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        int adjPosition;
        int adapterCount;
        int headerCount = getHeadersCount();
        // Without a wrapped adapter, the headers and footers are still the list's items.
        if (mAdapter != null || getItemCount() > 0) {
            adapterCount = mAdapter != null ? mAdapter.getItemCount() : 0;
            if (position < headerCount) {
                adjPosition = TYPE_HEADER_VIEW + position;
                if (!mHeaderViewTypes.contains(adjPosition)) {
                    mHeaderViewTypes.add(adjPosition);
                }
            } else if (position >= headerCount && position < headerCount + adapterCount) {
                // The wrapped adapter's type must stay above the header range, e.g. with 2 headers
                // MIN_VALUE+2 is rejected and MIN_VALUE+3 is accepted.
                adjPosition = mAdapter.getItemViewType(position - headerCount);
                if (adjPosition > headerCount + Integer.MIN_VALUE) {
                } else {
                    throw new IllegalArgumentException("your adapter's return value of getItemViewType() must > (Integer.MinValue + your headersCount)");
                }
            } else {
                // Footer position is counted past headers and wrapped items, e.g. 2 headers, 5
                // items, position 7 gives footer 0.
                adjPosition = mFooterViews.get(position - headerCount - adapterCount).hashCode();
                if (!mFooterViewTypes.contains(adjPosition)) {
                    mFooterViewTypes.add(adjPosition);
                }
            }
        } else {
            // Reached only with no wrapped adapter and no headers or footers, when there are no
            // positions to ask about.
            adjPosition = -2;
        }
        return adjPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (mAdapter != null || getItemCount() > 0) {
            // Header and footer holders wrap the stored View itself. Without a wrapped adapter
            // every type is a header's or a footer's.
            if (mHeaderViewTypes.contains(viewType)) {
                // The header index is recovered from the type, e.g. MIN_VALUE+1 gives header 1.
                holder = new RecyclerHeaderViewHolder(mHeaderViews.get(viewType - TYPE_HEADER_VIEW));
                // A header's type is its index, which another header takes after a removal or an
                // insert, so a kept holder would show the old view: header holders are not reused.
                holder.setIsRecyclable(false);
            } else if (mFooterViewTypes.contains(viewType)) {
                for (View view : mFooterViews) {
                    // Footer types are view hash codes, so the footer is found by matching each
                    // stored view's hashCode.
                    if (view.hashCode() == viewType) {
                        holder = new RecyclerHeaderViewHolder(view);
                        break;
                    }
                }
            } else {
                // Any type not recorded for a header or footer belongs to the wrapped adapter.
                holder = mAdapter.onCreateViewHolder(parent, viewType);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,  final int position) {
        if (mAdapter != null) {
            if (position >= getHeadersCount() && position < (getHeadersCount() + mAdapter.getItemCount())) {
                mAdapter.onBindViewHolder(holder, position - getHeadersCount());
                if(mOnItemClickListener != null){
                    // Listeners are set again on every bind, replacing any set on this itemView
                    // earlier.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the row's position at click time, as rows move without a new
                            // bind when the wrapped adapter inserts or removes items above it.
                            mOnItemClickListener.onItemClick(holder, holder.getLayoutPosition() - getHeadersCount());
                        }
                    });
                }
                if(mOnItemLongClickListener != null){
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return mOnItemLongClickListener.onItemLongCLick(holder, holder.getLayoutPosition() - getHeadersCount());
                        }
                    });
                }
            } else {
                // Header and footer rows are given full width; in a staggered grid they also span
                // all columns instead of one cell.
                if (mLayoutManager != null && mLayoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setFullSpan(true);
                    holder.itemView.setLayoutParams(layoutParams);
                } else {
                    holder.itemView.setLayoutParams(
                            new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    public Integer getHeadersCount() {
        return mHeaderViews != null ? mHeaderViews.size() : 0;
    }

    public ArrayList<View> getHeaderViews() {
        return mHeaderViews;
    }

    public Integer getFootersCount() {
        return mFooterViews != null ? mFooterViews.size() : 0;
    }

    public ArrayList<View> getFooterViews() {
        return mFooterViews;
    }

    public void addHeaderView(View v, int index) {
        if (v != null) {
            if (mHeaderViews.contains(v)) {
                mHeaderViews.remove(v);
            }

            // Indexes past the end are clamped so the header is appended, e.g. 3 headers and index
            // 10 put it at 3. A header already present is removed first, so the clamp uses the
            // shrunk size.
            index = index > mHeaderViews.size() ?
                    mHeaderViews.size() : index;

            mHeaderViews.add(index, v);
            notifyDataSetChanged();
        }
    }

    public void addHeaderView(View v) {
        if (v != null) {
            if (mHeaderViews.contains(v)) {
                removeHeader(v);
            }
            mHeaderViews.add(v);
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View v, int index) {
        if (v != null && !mFooterViews.contains(v)) {
            mFooterViews.add(index, v);
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        if (v != null) {
            if (mFooterViews.contains(v)) {
                removeFooter(v);
            }
            mFooterViews.add(v);
            notifyDataSetChanged();
        }
    }

    public void addFooterLoadingView(View v){
        if(v!= null){
            // Every footer that is a RotateLoadingLayout is dropped before v is appended, so
            // repeated calls leave the new loading view last instead of stacking them.
            Iterator<View> iterator = mFooterViews.iterator();
            while (iterator.hasNext()) {
                View view = iterator.next();
                if(view instanceof RotateLoadingLayout){
                    iterator.remove();
                }
            }
            mFooterViews.add(v);
            notifyDataSetChanged();
        }
    }

    /**
     * Instance field initializers run before any constructor body, so setAdapter in the
     * constructor already sees this observer even though it is declared here.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {

        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            // Each wrapped position is shifted past the headers, e.g. with 2 headers a change at 0
            // for 3 items becomes positions 2 to 4.
            notifyItemRangeChanged(getHeadersCount() + positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(getHeadersCount() + positionStart, itemCount);
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(getHeadersCount() + positionStart, itemCount);
            if (itemRemoved != null) {
                // The callback gets the wrapped adapter's item count after the removal.
                itemRemoved.itemRemoved(mAdapter.getItemCount());
            }
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            notifyItemMoved(getHeadersCount() + fromPosition, getHeadersCount() + toPosition);
        }
    };

    public boolean isHeader(int position) {
        // True for positions 0 to headersCount - 1.
        return getHeadersCount() > 0 && position <= (getHeadersCount() - 1);
    }

    public boolean isFooter(int position) {
        // E.g. 2 headers, 5 items and 1 footer give 8 items, so the first footer is at 7.
        int firstFooterIndex = (getItemCount() - (getFootersCount()));
        return getFootersCount() > 0 && position >= firstFooterIndex;
    }

    /**
     * Only read in onBindViewHolder to choose the layout params for header and footer rows.
     */
    public void putLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public void setItemRemoved(OnItemRemoved itemRemoved) {
        this.itemRemoved = itemRemoved;
    }

    public void clearHeaderView(){
        mHeaderViews.clear();
        // The recorded types are dropped with the views, since header types are indexes that would
        // otherwise point at removed headers.
        mHeaderViewTypes.clear();
        notifyDataSetChanged();
    }

    public void clearFooterView(){
        mFooterViews.clear();
        mFooterViewTypes.clear();
        notifyDataSetChanged();
    }

    public interface OnItemRemoved {
        void itemRemoved(int lastPos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(RecyclerView.ViewHolder viewHolder , int position);
    }

    public interface OnItemLongClickListener{
        boolean onItemLongCLick(RecyclerView.ViewHolder viewHolder , int position);
    }
}
