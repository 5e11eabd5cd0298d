package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CustomListView extends ViewGroup {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
