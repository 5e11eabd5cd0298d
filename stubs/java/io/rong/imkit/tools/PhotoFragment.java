/*
 * initPhoto needs onCreateView to have run first, because the Glide target wraps the imageView
 * created there. The listener hears the outcome through that target's ready or failed callbacks.
 */
package io.rong.imkit.tools;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * Stand-in for the RongCloud IMKit fragment PhotoFragment, which is not served: shows a photo
 * full size (with Glide; the thumbnail first) and reports whether it loaded.
 */
public class PhotoFragment extends Fragment {
    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    public void initPhoto(final Uri photo, Uri thumbnail, final PhotoDownloadListener listener) {
        Glide.with(this).load(photo).thumbnail(thumbnail == null ? null : Glide.with(this).load(thumbnail))
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        if (listener != null) {
                            listener.onDownloaded(photo);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (listener != null) {
                            listener.onDownloadError();
                        }
                    }
                });
    }

    public interface PhotoDownloadListener {
        void onDownloaded(Uri uri);

        void onDownloadError();
    }
}
