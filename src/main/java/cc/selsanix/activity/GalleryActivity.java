/*
 * Shows images from URLs in a swipeable pager, starting at a given index, with a "current/total"
 * counter. start() packs the URL array and the index into the extras that initData reads.
 * initViews builds the pager and updates the counter on each page change.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.GalleryAdapter;

public class GalleryActivity extends BaseActivity {

    /**
     * These are the extra keys shared by start() and initData.
     */
    public static String URL_KEY = "url";
    public static String INDEX_KEY = "index";

    private String[] imageUrls;
    private int index;

    private ViewPager viewPager;
    private TextView textView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

    }

    @Override public void initData() {
        Intent intent = getIntent();
        // Callers must supply URL_KEY: imageUrls is null without it, and initViews reads its
        // length.
        imageUrls = intent.getStringArrayExtra(URL_KEY);
        // The index defaults to the first image when the extra is absent.
        index = intent.getIntExtra(INDEX_KEY, 0);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override public void initViews() {
        setToolbarTitle(getString(R.string.photoGallery));

        viewPager = (ViewPager)findViewById(R.id.view_pager);
        textView = (TextView)findViewById(R.id.page_title);
        // With fewer than two images the counter is hidden.
        if (imageUrls.length < 2) {
            textView.setVisibility(View.GONE);
        } else {
            // The counter is one-based. Example: index 2 of 5 URLs shows "3/5".
            textView.setText(String.format("%d/%d", index + 1, imageUrls.length));
        }

        viewPager.setAdapter(new GalleryAdapter(this, imageUrls));
        // The current item is set after the adapter so the index refers to a real page.
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override public void onPageSelected(int position) {
                textView.setText(String.format("%d/%d", position + 1, imageUrls.length));
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override public void onClick(View v) {

    }

    /**
     * Opens the pager on the image at index of the given URLs.
     */
    public static void start(android.content.Context context, int index, java.util.List<String> urls) {
        Intent intent = new Intent(context, GalleryActivity.class);
        // The list is turned into an array because initData reads it with getStringArrayExtra.
        intent.putExtra(URL_KEY, urls.toArray(new String[urls.size()]));
        intent.putExtra(INDEX_KEY, index);
        context.startActivity(intent);
    }
}
