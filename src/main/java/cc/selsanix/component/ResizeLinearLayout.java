/*
 * Passes each size change of this LinearLayout, the new and old width and height, to one optional
 * listener after the superclass has handled it.
 */
package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLinearLayout extends LinearLayout {
    public interface OnResizeRelativeListener {
        void OnResizeRelative(int w, int h, int oldW, int oldH);
    }

    private OnResizeRelativeListener mListener;
    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first size assignment, the old width and height are 0.
        if (mListener != null) {
            mListener.OnResizeRelative(w, h, oldw, oldh);
        }
    }

    /**
     * Only one listener is kept. Setting another replaces it, and setting null stops the
     * callbacks.
     */
    public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
        this.mListener = listener;
    }
}
