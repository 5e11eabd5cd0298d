/*
 * Lists photo album buckets in an adapter view, one row per bucket showing its name, its picture
 * count and a center-cropped Glide thumbnail of its first picture. getCount treats a null bucket
 * list as empty. getView reuses the row passed in and refills every field, so a recycled row keeps
 * nothing from its previous bucket.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.datacenter.model.ImageBucket;
import cc.selsanix.datacenter.model.ImageItem;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Album buckets: the first picture, the bucket name and its picture count.
 */
public class ImageBucketAdapter extends BaseAdapter {
    private Context context;
    private List<ImageBucket> buckets;

    public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
        this.context = context;
        this.buckets = buckets;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the view asks for no items and getItem is not called on
        // null.
        return buckets == null ? 0 : buckets.size();
    }

    @Override
    public ImageBucket getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_bucket, parent, false);
        }
        ImageBucket bucket = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // A bucket with a null image list counts as zero pictures and takes the placeholder branch
        // below.
        int count = bucket.imageList == null ? 0 : bucket.imageList.size();
        ((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
        ((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(count));
        if (count > 0) {
            ImageItem item = bucket.imageList.get(0);
            // Prefers the thumbnail file and falls back to the full picture path when no thumbnail
            // path is set.
            String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
            Glide.with(context).load(new File(path)).centerCrop().placeholder(R.drawable.blank_image).into(image);
        } else {
            // Sets the placeholder explicitly so that a recycled row does not keep another
            // bucket's picture.
            image.setImageResource(R.drawable.blank_image);
        }
        return convertView;
    }
}
