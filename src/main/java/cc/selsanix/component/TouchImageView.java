/*
 * Lets the user zoom a picture with two fingers and pan it with one by editing one Matrix. The
 * first touch switches to matrix scaling, copying the image's current matrix so the picture does
 * not jump. scale keeps the total zoom and limits pinches to 1x to 4x; panning works only above
 * 1x. A touch with no real movement counts as a click.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that can be zoomed with two fingers (1x to 4x of its fitted size) and moved with one.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1;
    private float lastX;
    private float lastY;
    private boolean moved;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step is clamped so scale times factor stays within 1 to 4: at scale 3.5 a
                // step of 1.5 becomes 4 / 3.5 (about 1.14), ending at 4.
                float factor = Math.max(1 / scale, Math.min(4 / scale, detector.getScaleFactor()));
                scale *= factor;
                // Scaling about the pinch's focus keeps the point between the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A second finger, or a single move step of more than 4 pixels (x plus y), marks
                // the touch as moved. Steps are measured from the last event, not from the start.
                moved |= event.getPointerCount() > 1 || Math.abs(event.getX() - lastX) + Math.abs(event.getY() - lastY) > 4;
                // One finger only, no pinch running and zoom above 1x; otherwise the picture stays
                // put while the last point is still tracked.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only a touch that never moved clicks; a drag or pinch does not.
                if (!moved) performClick();
                break;
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }
}
