package cc.selsanix.component.tourguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cc.selsanix.utils.AndroidUtilities;

/**
 * The shade a TourGuide lays over the screen, with a hole of the given style around the target
 * and its pointer in the middle. Touches in the hole reach the target unless that is disabled.
 */
public class Overlay extends FrameLayout {
    public enum Style {
        RoundRectangle
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF hole = new RectF();
    int backgroundColor = 0x99000000;
    boolean disableClickThroughHole;
    Pointer pointer;

    Overlay(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        float radius = AndroidUtilities.dp(8);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(hole, radius, radius, paint);
        paint.setXfermode(null);
        if (pointer != null) {
            paint.setColor(pointer.color);
            canvas.drawCircle(hole.centerX(), hole.centerY(), AndroidUtilities.dp(8), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!disableClickThroughHole && hole.contains(event.getX(), event.getY())) return false;
        return super.onTouchEvent(event);
    }
}
