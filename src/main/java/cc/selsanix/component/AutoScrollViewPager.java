/*
 * Extends ViewPager so that, when the switch is on, every current child is measured at its natural
 * height and the pager's height is fixed to the largest.
 */
package cc.selsanix.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager that, while setOnMeasure(true), is as tall as its tallest page instead of filling its
 * parent.
 */
public class AutoScrollViewPager extends ViewPager {
    private boolean wrapHeight;

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasure(boolean wrapHeight) {
        this.wrapHeight = wrapHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (wrapHeight) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // UNSPECIFIED lets each page report its natural height without a limit from the
                // parent.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With pages of 120 and 300 pixels the pager becomes exactly 300 tall; with no
            // children it becomes 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
