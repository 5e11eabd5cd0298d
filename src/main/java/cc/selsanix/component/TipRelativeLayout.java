package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TipRelativeLayout extends RelativeLayout {

    public TipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
