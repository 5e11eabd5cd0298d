/*
 * Image view that can overlay a progress text, "0%" by default, drawn at 40 px text size from the
 * view's center. setShowProgress and setText each trigger a redraw.
 */
package cc.selsanix.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import cc.selsanix.activity.PhotoActivity;

public class NetImageView extends ImageView {

    private Paint paint;
    private PhotoActivity context;
    String text = "0%";

    private boolean showProgress = false;

    public NetImageView(PhotoActivity context) {
        super(context);

        this.paint = new Paint();
        this.paint.setTextSize(40);

        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.showProgress) {
            // The text's left edge and baseline sit at the center, computed with integer division:
            // a 301 by 201 view draws from (150, 100).
            canvas.drawText(this.text, this.getWidth() / 2, this.getHeight() / 2, this.paint);
        }
    }


    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
