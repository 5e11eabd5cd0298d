package cc.selsanix.component.recyclervew.widget;

import android.support.v7.widget.RecyclerView;

public class ListDecoration extends RecyclerView.ItemDecoration {
}
