package cc.selsanix.component.recyclervew.listener;

import android.support.v7.widget.RecyclerView;

public class LoadMoreRecyclerListener extends RecyclerView.OnScrollListener {
}
