/*
 * Shows a titled screen whose content is a TopicListFragment built for one topic type, with the
 * bottom bar shown or hidden per launch. The static launch method packs the title, type and
 * bottom-bar flag into the intent extras, and onCreate reads them back under the same keys, so the
 * key strings in both places must stay matched.
 */
package cc.selsanix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.fragment.TopicListFragment;

/**
 * Displays a list of topics.
 *
 */
public class TopicListActivity extends BaseActivity {

    public static String TITLE = "title";

    /**
     * onCreate reads every setting from the extras this method writes, so starting the screen
     * through here supplies all three keys.
     */
    public static void launch(Context context, String title, String topicType, boolean showBottomBar) {
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra("type", topicType);
        intent.putExtra("show_bottom_bar", showBottomBar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString(TITLE);
        String topicType = bundle.getString("type");
        View bottomBarLayout = findViewById(R.id.bottom_bar);
        // The bar is shown only when the flag is present and true; a missing key or a false value
        // both hide it.
        if (bundle.containsKey("show_bottom_bar") && bundle.getBoolean("show_bottom_bar")) {
            bottomBarLayout.setVisibility(View.VISIBLE);
        } else {
            bottomBarLayout.setVisibility(View.GONE);
        }
        setTitleText(title);
        setReleaseButton(findViewById(R.id.iv_release));
        TopicListFragment topicListFragment = TopicListFragment.newInstance(topicType);
        getSupportFragmentManager().beginTransaction().add(R.id.layout_content, topicListFragment).commit();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
