package cc.selsanix.component.recyclervew.widget;

import android.support.v7.widget.LinearLayoutManager;

import cc.selsanix.component.recyclervew.RecycleViewDivider;

/**
 * A light 1 px line under each row of a list.
 */
public class ListDecoration extends RecycleViewDivider {
    public ListDecoration() {
        super(LinearLayoutManager.HORIZONTAL, 0xffdddddd);
    }
}
