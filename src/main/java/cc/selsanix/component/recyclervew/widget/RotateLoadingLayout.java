package cc.selsanix.component.recyclervew.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RotateLoadingLayout extends FrameLayout {

    public RotateLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
