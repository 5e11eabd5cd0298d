package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar that sits in a CoordinatorLayout over the profile header.
 */
public class CoordinatedImageView extends CircleImageView {

    public CoordinatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
