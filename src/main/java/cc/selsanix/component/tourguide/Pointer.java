package cc.selsanix.component.tourguide;

import android.graphics.Color;

/**
 * The dot drawn on the middle of the view a TourGuide points at.
 */
public class Pointer {
    final int color = Color.WHITE;
}
