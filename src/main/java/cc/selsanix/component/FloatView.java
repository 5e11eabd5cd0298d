/*
 * Lets a touch drag its own window, and treats a touch that ends without real movement as a tap
 * that calls CallManage.showCallView. ACTION_DOWN records the raw finger point and the window's x
 * and y, and each ACTION_MOVE places the window at that start plus the finger's travel.
 */
package cc.selsanix.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import cc.selsanix.app.SelsaNixApp;

/**
 * The small call button floating over other screens during a call: it can be dragged, and a tap
 * brings the full call view back.
 */
public class FloatView extends ImageView {
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean moved;

    public FloatView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cast requires that the view was added as a window with WindowManager.LayoutParams;
        // these params are changed in place and pushed back with updateViewLayout.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves with the finger,
                // so coordinates relative to the view would shift under it.
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                // More than 10 px of travel in all marks a drag (dx 6, dy 5 gives 11). The |=
                // keeps it marked until the next ACTION_DOWN, so lifting after a drag is not taken
                // as a tap.
                moved |= Math.abs(dx) + Math.abs(dy) > 10;
                params.x = startX + dx;
                params.y = startY + dy;
                ((SelsaNixApp) getContext().getApplicationContext()).getWindowManager().updateViewLayout(this, params);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) CallManage.showCallView();
                break;
        }
        return true;
    }
}
