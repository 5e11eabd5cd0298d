package cc.selsanix.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the adapters shown in a MyListView.
 */
public abstract class LvAdapter extends BaseAdapter {
}
