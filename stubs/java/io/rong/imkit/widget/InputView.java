package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Stand-in for the RongCloud IMKit view InputView, which is not served: the bar that holds a chat's input providers. */
public class InputView extends LinearLayout {
    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
