package cc.selsanix.component.recyclervew.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.selsanix.utils.AndroidUtilities;

/**
 * An 8 dp gap under each topic card, so the cards stand apart on the feed background.
 */
public class TopicFeedDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, AndroidUtilities.dp(8));
    }
}
