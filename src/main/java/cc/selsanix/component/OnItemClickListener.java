/*
 * Callback for a click on an item, with view, position and id.
 */
package cc.selsanix.component;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
