/*
 * Holds the click and long-click listeners on the adapter so that CustomListView can read them
 * when an item is tapped.
 */
package cc.selsanix.component;

import android.widget.BaseAdapter;

/**
 * An adapter for CustomListView, which also keeps the item listeners the list calls.
 */
public abstract class CustomAdapter extends BaseAdapter {
    /**
     * Both may be null; the list then does nothing on a tap and does not consume a long press.
     */
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }
}
