/*
 * Shows a progress value two ways: as a ring drawn by the nested CircularProgressBar and as a
 * whole percentage in a centred TextView. setMax and setProgress write straight into the ring's
 * fields, redraw it and rewrite the label, so both always come from the same max and progress.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A ring that fills clockwise with the progress, and the percentage written in its middle.
 */
public class RateTextCircularProgressBar extends FrameLayout {
    private final CircularProgressBar bar;
    private final TextView rateText;

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new CircularProgressBar(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rateText = new TextView(context);
        addView(rateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starting at 0 with the ring's default max of 100 makes the label read "0%" before any
        // caller sets a value.
        setProgress(0);
    }

    public void setMax(int max) {
        bar.max = max;
        // Re-applying the current progress recomputes the label for the new max; otherwise the
        // text keeps the old percentage.
        setProgress(bar.progress);
    }

    public void setProgress(int progress) {
        bar.progress = progress;
        bar.invalidate();
        // Integer division truncates: 33 of 200 gives 3300 / 200 = 16, so "16%". A max of 0 or
        // less leaves the label empty instead of dividing by zero.
        rateText.setText(bar.max > 0 ? 100 * progress / bar.max + "%" : "");
    }

    public CircularProgressBar getCircularProgressBar() {
        return bar;
    }

    public static class CircularProgressBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private int max = 100;
        private int progress;
        private int circleWidth = 10;
        private int primaryColor = 0xff3f6fb5;

        CircularProgressBar(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        public void setCircleWidth(int circleWidth) {
            this.circleWidth = circleWidth;
            invalidate();
        }

        public void setPrimaryColor(int primaryColor) {
            this.primaryColor = primaryColor;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float half = circleWidth / 2f;
            float size = Math.min(getWidth(), getHeight());
            // The ring sits in the largest centred square, pulled in by half the stroke so the
            // stroke is not clipped: a 200x120 view with width 10 gives the oval 45,5 to 155,115.
            oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                    (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
            paint.setStrokeWidth(circleWidth);
            paint.setColor(0x22000000);
            canvas.drawArc(oval, 0, 360, false, paint);
            paint.setColor(primaryColor);
            // The arc starts at the top (-90 degrees) and sweeps clockwise, so 25 of 100 sweeps 90
            // degrees; a max of 0 draws only the grey track.
            canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
        }
    }
}
