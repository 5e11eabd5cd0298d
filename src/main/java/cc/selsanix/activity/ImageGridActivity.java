package cc.selsanix.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.ImageItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one album (extra "imagelist"). A tap answers the picture as extra "pic_path".
 * Subclasses may pick several instead (see multiple()), answered on the "next" menu item.
 */
public class ImageGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    protected List<ImageItem> images = new ArrayList<ImageItem>();
    private BaseAdapter adapter;

    protected boolean multiple() {
        return false;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
    }

    @Override
    public void initData() {
        List<ImageItem> list = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
        if (list != null) {
            images = list;
        }
    }

    @Override
    public void initView() {
        GridView grid = (GridView) findViewById(R.id.gridview);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(ImageGridActivity.this);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
                }
                ImageItem item = images.get(position);
                view.setAlpha(item.isSelected ? 0.4f : 1f);
                Glide.with(ImageGridActivity.this).load(item.thumbnailPath != null ? item.thumbnailPath : item.imagePath).into(view);
                return view;
            }
        };
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageItem item = images.get(position);
        if (multiple()) {
            item.isSelected = !item.isSelected;
            adapter.notifyDataSetChanged();
        } else {
            setResult(RESULT_OK, new Intent().putExtra("pic_path", item.imagePath));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (multiple()) {
            getMenuInflater().inflate(R.menu.menu_next, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            ArrayList<String> paths = new ArrayList<String>();
            for (ImageItem image : images) {
                if (image.isSelected) {
                    paths.add(image.imagePath);
                }
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }
}
