/*
 * Provides a reusable row holder for ListView-style adapters. get either inflates a layout and
 * stores a new holder as the view's tag, or recovers the holder from a recycled view's tag and
 * updates its position. Child views are found once by id and cached in a SparseArray. The setter
 * methods return the holder so calls can be chained.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.app.SelsaNixApp;

import com.bumptech.glide.Glide;

/**
 * mPosition holds the position passed to the latest get call for this row.
 */
public class ViewHolder { private int mPosition;

    private final SparseArray<View> mViews;
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        // A recycled convertView's tag is cast to ViewHolder unchecked, so it has to come from
        // this class; for recycled views the layoutId argument has no effect.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * The caller's assignment decides T and the cast is unchecked, so a wrong type fails with
     * ClassCastException where the result is used. Each id is searched once and then served from
     * mViews. An id not found stores null, so it is searched again on the next call.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, String url, int id) {
        ImageView imageView = getView(viewId);
        // The image request is bound to the application object, so Glide ties it to the
        // application's lifecycle rather than to any screen.
        Glide.with(SelsaNixApp.app)
                .load(url)
                .into(imageView);
        return this;
    }

    public int getPosition() {
        return mPosition;
    }
}
