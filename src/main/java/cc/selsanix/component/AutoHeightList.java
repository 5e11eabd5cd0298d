package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that grows to the full height of all its rows when its height is wrap_content.
 */
public class AutoHeightList extends ListView {

    public AutoHeightList(Context context) {
        super(context);
    }

    public AutoHeightList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightSpec = heightMeasureSpec;
        // Integer.MAX_VALUE >> 2 is 536870911, the largest size that fits beside the mode bits.
        // With AT_MOST, ListView measures every row instead of just one.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // The two leftmost bits in the height measure spec have
            // a special meaning, hence we can't use them to describe height.
            heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    View.MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
