package cc.selsanix.component.recyclervew;

import android.support.v7.widget.RecyclerView;

public class ViewItemDecoration extends RecyclerView.ItemDecoration {
}
