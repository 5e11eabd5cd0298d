package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CourseSpreadLayout extends LinearLayout {

    public CourseSpreadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
