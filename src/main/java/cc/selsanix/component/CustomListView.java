/*
 * Extends FlowLayout by turning an adapter into child views. build removes all children and adds
 * one view per item, with margins taken from the divider sizes and tap handlers that look up the
 * adapter's listeners. It runs on setAdapter, on each divider change and on any change the adapter
 * reports through the registered observer.
 */
package cc.selsanix.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows all items of a CustomAdapter one after another in rows (like labels), spaced by the
 * divider width and height, in at most maxRow rows. A tap on an item reaches the adapter's item
 * listener with a null parent; the list is rebuilt when the adapter's data changes.
 */
public class CustomListView extends FlowLayout {
    private CustomAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private int dividerWidth;
    private int dividerHeight;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }

        @Override
        public void onInvalidated() {
            build();
        }
    };

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CustomAdapter adapter) {
        // The old adapter stops notifying this list, so its later changes no longer rebuild it.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        // adapter must not be null, because it is used here without a check.
        adapter.registerDataSetObserver(observer);
        // A listener set before any adapter is passed on now.
        if (onItemClickListener != null) adapter.setOnItemClickListener(onItemClickListener);
        build();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        if (adapter != null) adapter.setOnItemClickListener(listener);
    }

    public void setMaxRow(int maxRow) {
        // Unlike the divider setters, this keeps the current children and only asks for a new
        // layout.
        maxRows = maxRow;
        requestLayout();
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        build();
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        build();
    }

    private void build() {
        removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // A null convertView means every build creates each item view anew.
            final View item = adapter.getView(i, null, this);
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = dividerWidth;
            params.bottomMargin = dividerHeight;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the build still applies.
                    OnItemClickListener listener = adapter.getOnItemClickListener();
                    if (listener != null) listener.onItemClick(null, item, position, adapter.getItemId(position));
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    OnItemLongClickListener listener = adapter.getOnItemLongClickListener();
                    // Without a listener this returns false, leaving the long press unconsumed.
                    return listener != null && listener.onItemLongClick(null, item, position, adapter.getItemId(position));
                }
            });
            addView(item, params);
        }
    }
}
