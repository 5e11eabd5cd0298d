/*
 * Plain ViewHolder around a given View; the adapter uses it to hold header and footer views.
 */
package cc.selsanix.component.recyclervew.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {

    public RecyclerHeaderViewHolder(View llHeader) {
        super(llHeader);
    }
}
