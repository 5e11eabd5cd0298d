/*
 * Used as a chain. init creates the guide, the setters store options on the guide or directly on
 * its Overlay, and playOn attaches the overlay to the window's decor view. After layout, playOn
 * places the hole over the target and adds the tip TextView. cleanUp detaches the overlay. Options
 * that the Overlay reads at draw or touch time still take effect after playOn. The tip's text,
 * gravity and shadow are read only once, inside playOn's posted task.
 */
package cc.selsanix.component.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.selsanix.utils.AndroidUtilities;

/**
 * Points the user at one view: shades the screen around it, marks it and shows a tip above or
 * below it, until cleanUp.
 */
public class TourGuide {
    public enum Technique {
        Click
    }

    private final Activity activity;
    private final Overlay overlay;
    /**
     * With the default BOTTOM, the tip goes below the target.
     */
    private int toolTipGravity = Gravity.BOTTOM;
    private boolean toolTipShadow;
    private String description;
    private boolean overlayDisableClick;
    private View.OnClickListener overlayOnClickListener;

    /**
     * Instances come only from init.
     */
    private TourGuide(Activity activity) {
        this.activity = activity;
        overlay = new Overlay(activity);
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        // Stored on the overlay, which draws the dot at the hole's center in onDraw.
        overlay.pointer = pointer;
        return this;
    }

    /**
     * Gravity.TOP puts the tip above the target, anything else below it.
     */
    public TourGuide setToolTipGravity(int gravity) {
        toolTipGravity = gravity;
        return this;
    }

    public TourGuide setToolTipShadow(boolean shadow) {
        toolTipShadow = shadow;
        return this;
    }

    public TourGuide setToolTipDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * true: taps on the shade do nothing (the listener is not told).
     */
    public TourGuide overlayDisableClick(boolean disable) {
        overlayDisableClick = disable;
        return this;
    }

    public TourGuide overlayDisableClickThroughHole(boolean disable) {
        overlay.disableClickThroughHole = disable;
        return this;
    }

    public TourGuide setOverlayBackgroundColor(int color) {
        overlay.backgroundColor = color;
        return this;
    }

    public TourGuide setOverlayStyle(Overlay.Style style) {
        return this;
    }

    public TourGuide setOverlayOnClickListener(View.OnClickListener listener) {
        overlayOnClickListener = listener;
        return this;
    }

    public TourGuide playOn(final View target) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view spans the whole window, so the shade covers everything. playOn must not
        // run again before cleanUp, because a view can have only one parent.
        decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The flags are read when a tap happens, so overlayDisableClick and the listener can be
        // changed later.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!overlayDisableClick && overlayOnClickListener != null) overlayOnClickListener.onClick(v);
            }
        });
        // Deferred until after the overlay is laid out. Run at once, getLocationOnScreen and
        // getHeight would not yet reflect the new layout.
        overlay.post(new Runnable() {
            @Override
            public void run() {
                int[] place = new int[2];
                int[] origin = new int[2];
                target.getLocationOnScreen(place);
                overlay.getLocationOnScreen(origin);
                // Converts the target's screen position into overlay coordinates. A target at (40,
                // 300) on an overlay whose origin is at (0, 75) gets a hole whose top-left is (40,
                // 225).
                float left = place[0] - origin[0];
                float top = place[1] - origin[1];
                overlay.hole.set(left, top, left + target.getWidth(), top + target.getHeight());
                TextView tip = new TextView(activity);
                tip.setText(description);
                tip.setTextColor(Color.BLACK);
                tip.setBackgroundColor(Color.WHITE);
                int padding = AndroidUtilities.dp(10);
                tip.setPadding(padding, padding, padding, padding);
                if (toolTipShadow) ViewCompat.setElevation(tip, AndroidUtilities.dp(4));
                // For TOP, the tip is anchored to the overlay's bottom edge, and bottomMargin puts
                // its bottom edge at the target's top. With a height of 1800 and a top of 225, the
                // margin is 1575. Otherwise topMargin starts the tip at the hole's bottom edge.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, toolTipGravity == Gravity.TOP ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                        : Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                if (toolTipGravity == Gravity.TOP) params.bottomMargin = overlay.getHeight() - (int) top;
                else params.topMargin = (int) overlay.hole.bottom;
                overlay.addView(tip, params);
                // Redraws so the shade shows the hole and pointer at their new bounds.
                overlay.invalidate();
            }
        });
        return this;
    }

    public void cleanUp() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        // parent is null before playOn or after an earlier cleanUp, so calling cleanUp again does
        // nothing.
        if (parent != null) parent.removeView(overlay);
    }
}
