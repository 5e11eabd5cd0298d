/*
 * Callback for a long press on an item, returning a boolean.
 */
package cc.selsanix.component;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemLongClickListener {
    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
