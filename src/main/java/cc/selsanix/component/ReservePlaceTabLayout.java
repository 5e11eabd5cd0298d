/*
 * Lets TabLayout lay out its tabs normally, then moves each tab's view into an equal slot one
 * fifth of its own width wide, left to right. One empty slot is left in front of the tab at
 * mAdViewindex. Every tab must have a custom view, because each tab's view is found as the parent
 * of getCustomView().
 */
package cc.selsanix.component;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 在TabLayout的指定位置空出一个位置
 */

public class ReservePlaceTabLayout extends TabLayout {
    public ReservePlaceTabLayout(Context context) {
        super(context);
    }

    public ReservePlaceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReservePlaceTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Defaults to 0, so without setAddViewIndex the empty slot comes before the first tab. An
     * index at or beyond getTabCount() reserves no slot.
     */
    private int mAdViewindex;

    public void setAddViewIndex(int index) {
        this.mAdViewindex = index;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int tabCount = getTabCount();

        // For a width of 500 and index 2, tabs 0 and 1 take x 0 and 100. The slot at 200 to 300
        // stays empty, and tabs 2 and 3 take x 300 and 400. Each tab is as tall as its measured
        // height, starting at top 0.
        int left = 0;
        for (int i = 0; i < tabCount; i++) {
            if (i == mAdViewindex) {
                left += getWidth() / 5;
            }

            View parent = (View) getTabAt(i).getCustomView().getParent();

            parent.layout(left, 0, left + getWidth() / 5, 0 + parent.getMeasuredHeight());
            left += getWidth() / 5;
        }
    }

}
