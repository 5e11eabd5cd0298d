package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class LLVideoView extends VideoView {

    public LLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
