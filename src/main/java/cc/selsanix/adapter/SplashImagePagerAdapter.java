/*
 * Pages through a list of drawable resource ids, showing each one as an ImageView that carries the
 * same click listener. With infinite looping on, getCount reports Integer.MAX_VALUE pages and
 * getPosition wraps each page back onto the list by modulo. Recycled page views are reused through
 * a tag holder.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.selsanix.R;

import java.util.List;

public class SplashImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private View.OnClickListener onClickListener;
    private List<Integer> imageIdList;

    private int size;
    private boolean isInfiniteLoop;
    private LayoutInflater inflater;

    public SplashImagePagerAdapter(Context context, List<Integer> imageIdList, View.OnClickListener onClickListener) {
        this.context = context;
        this.imageIdList = imageIdList;
        this.inflater = LayoutInflater.from(context);
        // The size is fixed here, so getPosition does not see later changes to the list.
        this.size = imageIdList.size();
        isInfiniteLoop = false;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // Example: with three images, page 7 maps to 7 % 3 = 1.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // The inflated root is itself the ImageView, so the page view and the holder's image
            // are the same object.
            holder.imageView = (ImageView) inflater.inflate(R.layout.sp_item, null);
            view = holder.imageView;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The listener is set again on each bind, so recycled views always carry the current one.
        holder.imageView.setOnClickListener(onClickListener);
        holder.imageView.setImageResource(imageIdList.get(getPosition(position)));
        return view;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public SplashImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        // Returns this so the call can be chained onto the constructor.
        return this;
    }

    private static class ViewHolder {
        ImageView imageView;
    }

}
