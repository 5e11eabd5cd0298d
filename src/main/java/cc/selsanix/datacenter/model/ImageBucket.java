package cc.selsanix.datacenter.model;

import java.util.List;

/**
 * A folder of pictures on the device. Buckets sort with the fullest first.
 */
public class ImageBucket extends BaseMode implements Comparable<ImageBucket> {
    public String bucketName;
    public List<ImageItem> imageList;

    private int size() {
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public int compareTo(ImageBucket another) {
        return another.size() - size();
    }
}
