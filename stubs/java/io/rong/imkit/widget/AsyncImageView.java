package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sea_monster.resource.Resource;

/**
 * Stand-in for the RongCloud IMKit view AsyncImageView, which is not served: shows the image of
 * a Resource (loaded with Glide), or the default drawable.
 */
public class AsyncImageView extends ImageView {
    private Drawable defaultDrawable;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultDrawable(Drawable drawable) {
        defaultDrawable = drawable;
    }

    public void setResource(Resource resource) {
        if (resource == null || resource.getUri() == null) {
            Glide.clear(this);
            setImageDrawable(defaultDrawable);
        } else {
            Glide.with(getContext()).load(resource.getUri()).placeholder(defaultDrawable).into(this);
        }
    }
}
