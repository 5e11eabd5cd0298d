/*
 * Lets the user pick one of several candidate cover images for a video, then either returns the
 * choice to the caller or forwards it to ReleaseModeActivity. initData reads every input from the
 * launching Intent, builds the grid adapter and preselects the first cover. initView then binds
 * the grid and shows that cover in the large preview, so it depends on initData having run first.
 * Grid taps replace the shared path field and the preview, and the next action sends whatever path
 * holds at that moment; update_flag decides which of the two exits is taken.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.Constants;
import cc.selsanix.datacenter.model.TopicLabel;

import com.bumptech.glide.Glide;

public class SettingVideoCoverActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Passed on to ReleaseModeActivity only when the Intent supplied one; the result branch never
     * sends it.
     */
    private TopicLabel topicLabel;
    private int type;
    private String videoPath = "";
    private String[] coverPaths;
    /**
     * Currently selected cover path. It starts as coverPaths[0] and changes on each grid tap, and
     * stays null when no covers were passed in.
     */
    private String path;
    private long duration;
    private ImageView coverImageView;
    /**
     * When true, the selection goes back to the caller through setResult. When false, the flow
     * moves on to ReleaseModeActivity.
     */
    private boolean updateFlag = false;
    private int fileWidth, fileHeight;
    private CoverAdapter coverAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_cover);
        setHomeAsUpEnabled(false);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only reloads coverPaths from the launching Intent; the adapter, path and preview keep
        // their current values.
        coverPaths = getIntent().getStringArrayExtra("coverPath");
    }

    @Override
    public void initData() {
        videoPath = getIntent().getStringExtra("videoPath");
        coverPaths = getIntent().getStringArrayExtra("coverPath");
        topicLabel = getIntent().getParcelableExtra("select_topic_label");
        // Missing extras fall back to a duration of 0, the Constants default width and height, and
        // a topic type of 3.
        duration = getIntent().getLongExtra("duration", 0);
        fileWidth = getIntent().getIntExtra("file_width", Constants.DEFAULT_WIDTH);
        fileHeight = getIntent().getIntExtra("file_height", Constants.DEFAULT_HEIGHT);
        type = getIntent().getIntExtra("topic_type", 3);
        updateFlag = getIntent().getBooleanExtra("update_flag", false);
        // With a null or empty array no adapter is built and path stays null, so initView leaves
        // the grid unbound and onItemClick can never fire.
        if (coverPaths != null && coverPaths.length > 0) {
            coverAdapter = new CoverAdapter(coverPaths);
            path = coverPaths[0];
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            // The result Intent carries only the video, cover, duration and size extras, with no
            // topic fields.
            if (updateFlag) {
                Intent intent = new Intent();
                intent.putExtra("video_path", videoPath);
                intent.putExtra("cover_path", path);
                intent.putExtra("duration", duration);
                intent.putExtra("file_width", fileWidth);
                intent.putExtra("file_height", fileHeight);
                setResult(RESULT_OK, intent);
            } else {
                // The forward Intent adds show_type 2 and the topic type to the same media extras.
                Intent intent = new Intent(SettingVideoCoverActivity.this, ReleaseModeActivity.class);
                intent.putExtra("video_path", videoPath);
                intent.putExtra("cover_path", path);
                intent.putExtra("show_type", 2);
                intent.putExtra("duration", duration);
                intent.putExtra("file_width", fileWidth);
                intent.putExtra("file_height", fileHeight);
                intent.putExtra("topic_type", type);
                if (topicLabel != null) {
                    intent.putExtra("select_topic_label", topicLabel);
                }
                openActivity(intent);
            }
            // Runs on both branches, so this screen closes either way; in the result branch
            // setResult must come before finish for the caller to receive it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initView() {
        setToolbarTitle(getString(R.string.setting_cover));
        coverImageView = (ImageView) findViewById(R.id.image);
        GridView gv = (GridView) findViewById(R.id.covers);
        // The click listener is attached only together with the adapter, so onItemClick never
        // indexes a null coverPaths.
        if (coverAdapter != null) {
            gv.setAdapter(coverAdapter);
            gv.setOnItemClickListener(this);
        }
        Glide.with(getApplication()).load(path).into(coverImageView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes coverPaths directly; this works because the adapter wraps that same
        // array in the same order.
        path = coverPaths[position];
        Glide.with(getApplication()).load(path).into(coverImageView);
    }

    /**
     * Grid adapter with one ImageView cell per cover path, each loaded through Glide.
     */
    private class CoverAdapter extends BaseAdapter {

        private String[] imagePaths;

        public CoverAdapter(String[] imagePath) {
            this.imagePaths = imagePath;
        }

        @Override
        public int getCount() {
            return imagePaths.length;
        }

        @Override
        public String getItem(int position) {
            return imagePaths[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; selection relies on position, never on this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled cell is reused as is, which assumes the root view of grid_view_item is an
            // ImageView.
            if (convertView != null) {
                imageView = (ImageView) convertView;
            } else {
                imageView = (ImageView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.grid_view_item, parent, false);
                convertView = imageView;
            }
            Glide.with(getApplication()).load(imagePaths[position]).into(imageView);
            return convertView;
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected boolean handleBack() {
        return true;
    }
}
