/*
 * Draws the adapter's section names spaced evenly down a strip barWidth wide at the right edge,
 * and routes touches that begin in that strip to section jumps. The same row height, height
 * divided by the section count, is used both to place labels and to map a touch's y back to a
 * section. Without a SectionIndexer adapter or any sections, drawing and touch behave like a plain
 * ListView.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import cc.selsanix.utils.AndroidUtilities;

/**
 * A list with an index bar on its right edge: the section names of its SectionIndexer adapter;
 * touching one jumps to that section.
 */
public class IndexableListView extends ListView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barWidth = AndroidUtilities.dp(20);
    private boolean indexing;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(AndroidUtilities.dp(11));
    }

    /**
     * Null when the adapter is not a SectionIndexer; both callers then skip the bar.
     */
    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) return;
        // Example: height 400 with 20 sections gives 20 px per section, so label i is centered at
        // 20*i + 10.
        float step = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            // Subtracting half of ascent plus descent moves the baseline so the glyphs sit
            // centered on that point instead of resting on it.
            canvas.drawText(String.valueOf(sections[i]), getWidth() - barWidth / 2f, step * i + step / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        if (sections != null && sections.length > 0) {
            // Only an ACTION_DOWN inside the strip starts indexing. Later moves keep indexing even
            // if the finger leaves the strip, until UP or CANCEL.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) indexing = ev.getX() > getWidth() - barWidth;
            if (indexing) {
                // Example: y 130, 20 sections, height 400 gives 130*20/400 = 6. The clamp keeps a
                // finger dragged above or below the view on the first or last section.
                int section = Math.max(0, Math.min(sections.length - 1, (int) (ev.getY() * sections.length / getHeight())));
                setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) indexing = false;
                // Consuming the event keeps the list from scrolling while the finger is on the
                // bar.
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
