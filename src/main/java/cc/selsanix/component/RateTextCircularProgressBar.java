package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RateTextCircularProgressBar extends FrameLayout {

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
