package cc.selsanix.activity;

import cc.selsanix.datacenter.model.ImageBucket;
import cc.selsanix.utils.AlbumHelper;

/**
 * Picks several pictures from all albums; answers RESULT_OK with their paths as extra "data".
 */
public class ChoosePictureActivity extends ImageGridActivity {

    @Override
    protected boolean multiple() {
        return true;
    }

    @Override
    public void initData() {
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        for (ImageBucket bucket : helper.getImagesBucketList(false)) {
            images.addAll(bucket.imageList);
        }
    }
}
