/*
 * An ImageView that, when isOnClick is on, applies a color filter to its image while a finger is
 * down and clears it on release or cancel. Touch handling otherwise falls through to ImageView.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 缩略图显示控件
 *
 */

public class ThumbnailView extends ImageView {

    /**
     * Off by default and there is no setter, so only subclasses or same-package code can turn it
     * on.
     */
    protected boolean isOnClick = false;    // 是否在按下时显示遮罩滤镜

    public ThumbnailView(Context context) {
        super(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                if(isOnClick){
                    setColorFilter(Color.parseColor("#77000000"));
                }
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL shares the UP branch so the filter is still cleared when a parent takes over
            // the gesture.
            case MotionEvent.ACTION_CANCEL:
                if(isOnClick){
                    clearColorFilter();
                }
                break;
        }
        // Returns the superclass result so normal click handling keeps working.
        return super.onTouchEvent(event);
    }

}
