/*
 * Pages through an array of image URLs, building one page per URL with a zoomable image view and a
 * progress bar. Each page starts a Glide bitmap load whose callback hides the progress bar and
 * shows either the loaded bitmap or a blank fallback image. The page's root view is both added to
 * the container and returned as the page key, so isViewFromObject compares by identity and
 * destroyItem removes that same view. A separate helper picks an image type constant from the
 * leading bytes of an image.
 */
package cc.selsanix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cc.selsanix.R;
import cc.selsanix.component.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 大图浏览适配器
 */
public class GalleryAdapter extends PagerAdapter {
    public static int TYPE_GIF = 0;
    public static int TYPE_JPG = 1;
    public static int TYPE_PNG = 2;

    private Activity activity;

    private String[] imageUrls;

    public GalleryAdapter(Activity activity, String[] imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // The array length fixes the page count; the array is kept as given, so it must not be
        // null.
        return imageUrls.length;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // Inflated with no parent; the container's layout params are supplied in addView below
        // instead.
        View imageLayout = View.inflate(activity, R.layout.item_pager, null);

        final TouchImageView photoView = (TouchImageView) imageLayout.findViewById(R.id.images);

        final ProgressBar mProgressBar = (ProgressBar) imageLayout.findViewById(R.id.progress);

        // Glide.with(activity) ties the request to the activity's lifecycle, so it is paused and
        // cleared along with the activity.
        Glide.with(activity).load(imageUrls[position]).asBitmap()
                .error(R.drawable.blank_image)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mProgressBar.setVisibility(View.GONE);
                        photoView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Both callbacks hide the progress bar, so it goes away whether the load
                        // succeeds or fails.
                        super.onLoadFailed(e, errorDrawable);
                        mProgressBar.setVisibility(View.GONE);
                        photoView.setImageDrawable(activity.getResources().getDrawable(R.drawable.blank_image));
                    }
                });
        container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    /**
     * Tests fixed byte values at offsets 1 to 3, then 0 to 2, then 6 to 9, and returns the type of
     * the first match. Anything matching neither of the first two checks ends up TYPE_JPG. Indices
     * up to 3 are always read, so an array under 4 bytes throws ArrayIndexOutOfBoundsException,
     * and one failing both first checks needs at least 10 bytes.
     */
    public int getType(byte vbyte[]) {
        int type = TYPE_JPG;
        if (vbyte[1] == 80 && vbyte[2] == 78 && vbyte[3] == 71) {
            type = TYPE_PNG;
        } else if (vbyte[0] == 71 && vbyte[1] == 73 && vbyte[2] == 70) {
            type = TYPE_GIF;
        } else if (vbyte[6] == 74 && vbyte[7] == 70 && vbyte[8] == 73 && vbyte[9] == 70) {
            type = TYPE_JPG;
        }
        return type;
    }
}
