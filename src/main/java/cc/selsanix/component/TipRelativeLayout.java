/*
 * Slides the view down from above into place, keeps it there, slides it back up, and then calls
 * the callback. All of it runs in one post, so the view's height is known when it starts. The
 * second slide is started from the first one's end action and waits STAY_MS before moving.
 */
package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A tip bar that slides down into view, stays 2 s, slides back up and then tells its callback.
 */
public class TipRelativeLayout extends RelativeLayout {
    private static final int SLIDE_MS = 300;
    private static final int STAY_MS = 2000;
    private AnimationEndCallback animationEnd;

    public TipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationEnd(AnimationEndCallback animationEnd) {
        this.animationEnd = animationEnd;
    }

    public void showTips() {
        post(new Runnable() {
            @Override
            public void run() {
                // Moving the view up by its own height hides it just above its resting place
                // before it slides down.
                setTranslationY(-getHeight());
                // The start delay is reset to 0 because the view reuses one animator, which would
                // otherwise keep the 2000 ms delay from an earlier call.
                animate().translationY(0).setStartDelay(0).setDuration(SLIDE_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animate().translationY(-getHeight()).setStartDelay(STAY_MS).setDuration(SLIDE_MS)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The callback runs only after the slide back up has
                                        // finished, and only if one is set.
                                        if (animationEnd != null) animationEnd.onAnimationEnd();
                                    }
                                });
                    }
                });
            }
        });
    }

    public interface AnimationEndCallback {
        void onAnimationEnd();
    }
}
