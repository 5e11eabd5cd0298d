package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CoordinatedImageView extends ImageView {

    public CoordinatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
