/*
 * Item decoration that reserves one pixel beside each child in getItemOffsets and paints that same
 * strip in onDraw. The orientation picks both the reserved side and the drawn rectangle, so the
 * two methods must stay in step or the line would overlap the child or leave a blank gap.
 */
package cc.selsanix.component.recyclervew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.selsanix.R;

/**
 * A 1 px line after each item: under it for HORIZONTAL (0), right of it for VERTICAL (1).
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int orientation;

    /**
     * Reads the app's line color through ContextCompat, so this constructor needs a Context.
     */
    public RecycleViewDivider(Context context, int orientation) {
        this(orientation, ContextCompat.getColor(context, R.color.line));
    }

    /**
     * Lets subclasses such as ListDecoration pass a literal color without a Context.
     */
    protected RecycleViewDivider(int orientation, int color) {
        this.orientation = orientation;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than HORIZONTAL takes the else branch and reserves the right edge.
        if (orientation == LinearLayoutManager.HORIZONTAL) outRect.set(0, 0, 0, 1);
        else outRect.set(0, 0, 1, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are walked, and each strip comes from the child's bounds: a child
        // with bottom 120 gets a strip from y 120 to 121.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom(), paint);
            }
        }
    }
}
