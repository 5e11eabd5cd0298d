/*
 * Shows photo albums from AlbumHelper in a sorted grid and opens ImageGridActivity with the tapped
 * album's images. The "mode" extra picks the hand-off. Mode 0 starts the grid screen and closes
 * this one. Mode 1 waits for its result and, when that result carries data, passes it back to the
 * caller and finishes.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.ImageBucketAdapter;
import cc.selsanix.datacenter.model.ImageBucket;
import cc.selsanix.utils.AlbumHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class PicActivity extends BaseActivity {

    AlbumHelper albumHelper;
    List<ImageBucket> dataList;
    ImageBucketAdapter bucketAdapter;
    GridView imageGrid;
    /**
     * Public and static, and replaced each time initData decodes the add_photo drawable.
     */
    public static Bitmap addPhotoBitmap;
    int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
    }

    @Override
    public void initData() {
        mode = getIntent().getIntExtra("mode", 0);
        albumHelper = AlbumHelper.getHelper();
        //拿到上下文
        albumHelper.init(getApplicationContext());
        // Loaded once here; setupGridView sorts this same list in place.
        dataList = albumHelper.getImagesBucketList(false);
        addPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo);
    }

    @Override
    public void initView() {
        setupGridView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // The request code (7 for mode 1) is reused as this activity's result code, so the
            // caller receives 7. Results without data are ignored and the screen stays open.
            setResult(requestCode, data);
            finish();
        }

    }

    private void setupGridView() {
        imageGrid = (GridView) findViewById(R.id.gridview);
        // Sorting before the adapter is built keeps grid positions aligned with dataList indexes
        // used in the click handler.
        Collections.sort(dataList);

        bucketAdapter = new ImageBucketAdapter(this, dataList);
        imageGrid.setAdapter(bucketAdapter);

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(PicActivity.this,
                        ImageGridActivity.class);
                // The album's image list is sent as a Serializable extra.
                intent.putExtra("imagelist", (Serializable) dataList.get(position).imageList);
                intent.putExtra("mode", mode);
                // Modes other than 0 and 1 do nothing on tap.
                if (mode == 0) {
                    startActivity(intent);
                    finish();
                } else if (mode == 1) {
                    startActivityForResult(intent, 7);
                }


            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
