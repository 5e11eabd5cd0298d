/*
 * Draws the current item and its neighbours as rows that shift by offset, and turns drags and
 * flings into changes of the current item. Drags go through scrollBy directly; flings and snaps
 * run a Scroller that computeScroll feeds into scrollBy step by step. scrollBy turns each whole
 * row of offset into a call to setCurrentItem, which tells every listener. A wheel that is not
 * cyclic stops at its first and last items. When movement ends, snap scrolls the rest so a row
 * stands in the middle.
 */
package cc.selsanix.component.datepickwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cc.selsanix.component.datepickwheel.adapters.ArrayWheelAdapter;
import cc.selsanix.utils.AndroidUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel showing five rows, the current one in the middle. Dragging or flinging turns it;
 * it stops with a row in the middle, and every change of the current row is reported.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector detector;
    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private boolean cyclic;
    /** How far the rows are moved down from their rest place, in pixels. */
    private float offset;
    /**
     * The Scroller reports a running total, so its previous y is kept to pass only the change to
     * scrollBy.
     */
    private int lastScrollY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(AndroidUtilities.dp(18));
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap still running.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector gives the finger's drag with the opposite sign, so it is negated:
                // dragging down moves the rows down.
                scrollBy(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The fling starts from 0 with wide bounds, and computeScroll turns its positions
                // into scrollBy steps.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -100000, 100000);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners are told only when the index really changes; the redraw below happens
            // either way.
            for (OnWheelChangedListener listener : listeners) listener.onChanged(this, old, index);
        }
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // Five rows share the height; before layout the height is 0, so a 32dp row is used
        // instead.
        return getHeight() > 0 ? getHeight() / VISIBLE_ITEMS : AndroidUtilities.dp(32);
    }

    /**
     * Moves the rows by dy pixels; each whole row passed changes the current item.
     */
    private void scrollBy(float dy) {
        int height = itemHeight();
        int n = count();
        offset += dy;
        // Truncation toward zero keeps the part row: height 40, offset 95 gives 2 steps, item
        // minus 2, offset 15.
        int steps = (int) (offset / height);
        if (steps != 0 && n > 0) {
            int target = currentItem - steps;
            offset -= steps * height;
            if (cyclic) {
                // Wraps both ways: 5 items, target -1 becomes 4.
                target = ((target % n) + n) % n;
            } else if (target < 0 || target > n - 1) {
                // Past either end the item is clamped, the part row dropped and any fling stopped.
                target = Math.max(0, Math.min(n - 1, target));
                offset = 0;
                scroller.forceFinished(true);
            }
            setCurrentItem(target);
        }
        // At the first item the rows cannot move further down, nor at the last further up.
        if (!cyclic && ((currentItem == 0 && offset > 0) || (currentItem == n - 1 && offset < 0))) {
            offset = 0;
        }
        invalidate();
    }

    /**
     * Turns to the nearest row, so one stands in the middle.
     */
    private void snap() {
        int height = itemHeight();
        // Past half a row it goes on to the next row, otherwise back: height 40, offset 30 scrolls
        // 10 more; offset 10 scrolls back 10.
        int distance = Math.abs(offset) > height / 2f ? (int) (Math.signum(offset) * height - offset) : (int) -offset;
        if (distance != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, distance);
            invalidate();
        } else {
            offset = 0;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollY);
            lastScrollY = y;
            // When the scroll ends, a snap is started; after a snap, offset is already 0, so this
            // only clears it.
            if (scroller.isFinished()) snap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        // Snaps on release only when no fling was handled and no scroll is running.
        if (!handled && event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) snap();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        int height = itemHeight();
        float middle = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, middle - height / 2f, getWidth(), middle - height / 2f, paint);
        canvas.drawLine(0, middle + height / 2f, getWidth(), middle + height / 2f, paint);
        // Two extra rows, one above and one below the five, fill the edges while the rows are
        // shifted by offset.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) index = ((index % n) + n) % n;
            else if (index < 0 || index >= n) continue;
            float y = middle + i * height + offset;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of ascent plus descent centres the text on its row's y.
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
