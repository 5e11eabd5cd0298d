package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CheckBox extends LinearLayout {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
