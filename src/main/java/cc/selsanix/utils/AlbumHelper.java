package cc.selsanix.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cc.selsanix.datacenter.model.ImageBucket;
import cc.selsanix.datacenter.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's pictures grouped by folder (bucket), read from the media store.
 */
public class AlbumHelper {
    private static final AlbumHelper instance = new AlbumHelper();
    private Context context;
    private List<ImageBucket> buckets;

    public static AlbumHelper getHelper() {
        return instance;
    }

    /** Called as a picker opens: the pictures are read again then (new photos show). */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        buckets = null;
    }

    /**
     * The buckets, newest pictures first in each; read again when refresh is set or on first use.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (buckets != null && !refresh) return buckets;
        Map<String, ImageBucket> map = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(1);
                String name = cursor.getString(2);
                ImageBucket bucket = map.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = name;
                    bucket.imageList = new ArrayList<>();
                    map.put(name, bucket);
                }
                bucket.imageList.add(item);
            }
            cursor.close();
        }
        buckets = new ArrayList<>(map.values());
        return buckets;
    }
}
