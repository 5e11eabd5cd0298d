package cc.selsanix.component.recyclervew;

import android.support.v7.widget.RecyclerView;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
}
