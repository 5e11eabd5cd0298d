package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LLMediaController extends FrameLayout {

    public LLMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
