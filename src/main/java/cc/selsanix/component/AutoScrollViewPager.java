package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.view.ViewPager;

public class AutoScrollViewPager extends ViewPager {

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
