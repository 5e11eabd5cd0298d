package cc.selsanix.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.utils.AndroidUtilities;

/**
 * A list that keeps the section title of its first visible row pinned on top; the next section's
 * title pushes it up. The adapter (a PinnedHeaderAdapter) fills the title (the TextView
 * R.id.group_index); the adapter's scroll listener calls configureHeaderView.
 */
public class PinnedHeaderListView extends ListView {
    private final TextView header;
    private boolean headerVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setId(R.id.group_index);
        header.setBackgroundResource(R.color.rc_conversation_top_bg);
        int padding = AndroidUtilities.dp(4);
        header.setPadding(padding, padding, padding, padding);
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public interface PinnedHeaderAdapter {
        /** 0: no header, 1: header at the top, 2: header pushed up by the next section. */
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    public void configureHeaderView(int position) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedHeaderAdapter) || getChildCount() == 0) return;
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        int state = pinned.getPinnedHeaderState(position);
        headerVisible = state != 0;
        if (headerVisible) {
            pinned.configurePinnedHeader(header, position, 255);
            header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = header.getMeasuredHeight();
            int bottom = getChildAt(0).getBottom();
            int y = state == 2 && bottom < height ? bottom - height : 0;
            header.layout(0, y, getWidth(), y + height);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) drawChild(canvas, header, getDrawingTime());
    }
}
