package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.CircularImageView;

/**
 * A picture cut to a circle (avatars, flags), with an optional border.
 */
public class CircleImageView extends CircularImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
