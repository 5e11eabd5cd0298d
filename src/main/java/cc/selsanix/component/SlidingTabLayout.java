/*
 * Builds one tab per page of a ViewPager inside a sideways-scrolling row and keeps tabs and pager
 * in step both ways. setViewPager fills the TabStrip and hooks pageListener to the pager. From
 * then on, page scrolls move the strip's indicator and the row's scroll position, page selection
 * updates each tab's selected state, and a tab tap sets the pager's page. Styling calls
 * (setCustomTabView, colors) should come before setViewPager, since the tabs are built only there.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.utils.AndroidUtilities;

/**
 * A row of tabs, one per page of a ViewPager (titled by the adapter's page titles), that scrolls
 * sideways. A bar under the current tab follows the pager; tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip strip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset runs from 0 to under 1 while moving toward page position + 1, so the
            // bar slides between the two tabs.
            strip.moveTo(position, positionOffset);
            View tab = strip.getChildAt(position);
            // Keeps the moving tab 24dp from the left edge. Tab left 300, width 100, offset 0.5:
            // scroll to 300 + 50 - dp(24).
            if (tab != null) scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - AndroidUtilities.dp(24), 0);
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < strip.getChildCount(); i++) strip.getChildAt(i).setSelected(i == position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the row's width, so a few tabs fill the row instead of
        // bunching at the left.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDividerColors(int... colors) {
        strip.dividerColors = colors;
        // Colors are used in turn, by index modulo their count, so one color is enough.
        strip.invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        strip.indicatorColors = colors;
        strip.invalidate();
    }

    /**
     * Each tab is inflated from layoutResId; its title goes into the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // A layout id of 0, the default, makes setViewPager build plain padded TextViews instead.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Makes one tab per page of the pager, anew on each call.
     */
    public void setViewPager(ViewPager pager) {
        // Old tabs go first, so calling this again never doubles them.
        strip.removeAllViews();
        // The listener is taken off the previous pager, so that pager no longer moves this strip.
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        // A null pager, or one with no adapter, leaves an empty strip with no listener attached.
        if (pager == null || pager.getAdapter() == null) return;
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
                title = (TextView) tab.findViewById(tabViewTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
                tab = title;
            }
            title.setText(adapter.getPageTitle(i));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the viewPager field, the pager set most recently, with the tab's
                    // own index.
                    viewPager.setCurrentItem(index);
                }
            });
            tab.setSelected(i == pager.getCurrentItem());
            strip.addView(tab);
        }
        // The bar starts under the pager's current page, with no partial offset.
        strip.moveTo(pager.getCurrentItem(), 0);
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private int[] indicatorColors = {0xff33b5e5};
        private int[] dividerColors = {0x20000000};
        private int selected;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless this is cleared, and the bar and dividers are
            // drawn there.
            setWillNotDraw(false);
        }

        void moveTo(int position, float offset) {
            selected = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getChildCount();
            if (count == 0) return;
            // Clamps selected in case the strip now has fewer tabs than the last position given.
            View tab = getChildAt(Math.min(selected, count - 1));
            float left = tab.getLeft();
            float right = tab.getRight();
            if (selectionOffset > 0 && selected < count - 1) {
                View next = getChildAt(selected + 1);
                // Blends toward the next tab: tab 0..100, next 100..250, offset 0.5 gives a bar
                // from 50 to 175.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            paint.setColor(indicatorColors[selected % indicatorColors.length]);
            canvas.drawRect(left, getHeight() - AndroidUtilities.dp(3), right, getHeight(), paint);
            // Dividers are 1 pixel wide at each tab's right edge, except the last, and leave a
            // quarter of the height free at top and bottom.
            int margin = getHeight() / 4;
            for (int i = 0; i < count - 1; i++) {
                paint.setColor(dividerColors[i % dividerColors.length]);
                View child = getChildAt(i);
                canvas.drawRect(child.getRight(), margin, child.getRight() + 1, getHeight() - margin, paint);
            }
        }
    }
}
