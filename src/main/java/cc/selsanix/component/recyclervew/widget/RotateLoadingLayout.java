package cc.selsanix.component.recyclervew.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cc.selsanix.utils.AndroidUtilities;

/**
 * The turning wheel at the end of a list while its next page loads.
 */
public class RotateLoadingLayout extends FrameLayout {

    public RotateLoadingLayout(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int padding = AndroidUtilities.dp(8);
        setPadding(0, padding, 0, padding);
        addView(new ProgressBar(context), new LayoutParams(AndroidUtilities.dp(30), AndroidUtilities.dp(30), Gravity.CENTER));
    }
}
