package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CourseContainer extends LinearLayout {

    public CourseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
