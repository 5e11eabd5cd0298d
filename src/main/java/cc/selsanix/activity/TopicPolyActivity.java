/*
 * Shows one topic poly, chosen by the topic_poly_id extra: a header with its title, description,
 * post, join and follow counts and a follow button, above three feed tabs sorted by popularity,
 * nearness and recency. onCreate wires the toolbar, the app bar offset listener and the tab pager,
 * then loadTopicPoly fetches the topic and showLabel fills the header and registers the click
 * listeners. onClick toggles the description between truncated and full text, and follows or
 * unfollows through the network, updating the cached TopicLabel and counters on success. The share
 * menu item saves a screenshot and opens a share dialog.
 */
package cc.selsanix.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.NotToolbarBaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.ShareDialog;
import cc.selsanix.component.SlidingTabLayout;
import cc.selsanix.datacenter.model.Share;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.fragment.TopicFeedFragment;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.ImageUtil;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.MyTypeFaceSpan;
import cc.selsanix.utils.ScreenShot;
import cc.selsanix.utils.ToolsUtils;

import com.google.gson.JsonElement;

import de.greenrobot.event.EventBus;

import rx.Subscription;

/**
 * Topic poly.
 *
 */
public class TopicPolyActivity extends NotToolbarBaseActivity implements AppBarLayout.OnOffsetChangedListener {

    private TextView label_name;
    private TextView labelInfo;
    private TextView topic_num;
    private TextView shareLabelNum;
    private TextView followLabelNum;

    private TextView followLabel;
    /**
     * Cached topic from the last successful load; null until showLabel runs, and changed in place
     * by follow and unfollow responses so the counters redraw from it.
     */
    private TopicLabel topicLabel;

    /**
     * Last offset reported by the app bar through onOffsetChanged.
     */
    private int verticalOffset;
    /**
     * Read from the launching intent, 0 when the extra is absent; the same id drives the header
     * load, every feed page and the follow requests.
     */
    private int topic_poly_id;

    /**
     * Event carrying the sort type of the newly selected tab, posted on the default EventBus each
     * time a page is selected.
     */
    public static class TopicPolyViewPagerSelectEvent {
        private String sortType;

        TopicPolyViewPagerSelectEvent(String sortType) {
            this.sortType = sortType;
        }

        public String getSortType() {
            return sortType;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_label_list_activity);
        topic_poly_id = getIntent().getIntExtra("topic_poly_id", 0);

        // The toolbar becomes the action bar with an empty title and subtitle, which is where the
        // share item from onCreateOptionsMenu appears.
        Toolbar toolbar = (Toolbar) findViewById(R.id.bottom_toolbar);
        toolbar.setNavigationIcon(R.mipmap.public_button_back_white);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.topic_label_list_appbar);
        appBarLayout.addOnOffsetChangedListener(this);

        setReleaseButton((ImageView) findViewById(R.id.release_button));

        ViewPager viewPager = (ViewPager) findViewById(R.id.topic_feed_viewpager);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.topic_label_tab);
        slidingTabLayout.setDividerColors(0);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.text_color_yellow));
        slidingTabLayout.setCustomTabView(R.layout.tab_custom_view, R.id.item_content);


        // Positions 0, 1 and 2 map to pop, near and new here, to the hot, nearby and news titles
        // in getPageTitle and to the same sort types in onPageSelected, so the three switches must
        // change together; the default branches are not reached while getCount returns 3.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String sortType;
                switch (position) {
                    case 0:
                        sortType = "pop";
                        break;
                    case 1:
                        sortType = "near";
                        break;
                    case 2:
                        sortType = "new";
                        break;
                    default:
                        sortType = "pop";
                        break;
                }
                // Each page gets its own fragment for the same topic id and the sort type of its
                // position.
                return TopicFeedFragment.newInstance(topic_poly_id, sortType);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title;
                switch (position) {
                    case 0:
                        title = getString(R.string.hot);
                        break;
                    case 1:
                        title = getString(R.string.nearby);
                        break;
                    case 2:
                        title = getString(R.string.news_t);
                        break;
                    default:
                        title = getString(R.string.hot);
                        break;
                }
                return title;
            }
        });

        // With three pages a limit of 2 keeps every page within reach of whichever tab is
        // selected, for example tabs 1 and 2 while tab 0 is showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(final int i) {
                String sortType;
                switch (i) {
                    case 0:
                        sortType = "pop";
                        MobclickAgentEvent.onEvent(TopicPolyActivity.this, "topics_hot");
                        break;
                    case 1:
                        sortType = "near";
                        MobclickAgentEvent.onEvent(TopicPolyActivity.this, "topics_nearby");
                        break;
                    case 2:
                        sortType = "new";
                        MobclickAgentEvent.onEvent(TopicPolyActivity.this, "topics_new");
                        break;
                    default:
                        sortType = "pop";
                        MobclickAgentEvent.onEvent(TopicPolyActivity.this, "topics_hot");
                        break;
                }
                EventBus.getDefault().post(new TopicPolyViewPagerSelectEvent(sortType));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        slidingTabLayout.setViewPager(viewPager);
        // The header is filled asynchronously; until the response arrives the header views stay as
        // the layout defines them and none of them has a click listener.
        loadTopicPoly();
    }

    private void loadTopicPoly() {

        Subscription subscription = NetworkManager
                .getInstance()
                .getTopicPolyByTopicPolyId(topic_poly_id)
                .subscribe(new HttpResponseSubscriber<TopicLabel>() {
                    @Override
                    public void onSuccess(TopicLabel response) {
                        handleLabel(response);
                    }

                    // A null response is ignored, leaving the header unfilled and topicLabel still
                    // null.
                    public void handleLabel(TopicLabel topicLabel) {
                        if (topicLabel != null) {
                            showLabel(topicLabel);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 1 while labelInfo shows the truncated description with the open marker, 0 while it shows the
     * full text or the text fits; onClick flips it on each tap.
     */
    private int expanded = 0;

    /**
     * Caches the label, looks up the header views and only then sets the listeners that onClick
     * relies on, so no click handling can run before this method.
     */
    private void showLabel(final TopicLabel label) {
        topicLabel = label;
        releaseLabel = label;

        label_name = (TextView) findViewById(R.id.label_name);
        labelInfo = (TextView) findViewById(R.id.label_info);
        topic_num = (TextView) findViewById(R.id.topic_num);
        shareLabelNum = (TextView) findViewById(R.id.share_label_num);
        followLabelNum = (TextView) findViewById(R.id.follow_label_num);
        followLabel = (TextView) findViewById(R.id.follow_label);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        labelInfo.setTypeface(font);

        String text = null;
        // Without topic_poly_multi the title is not set and text stays null, so the description
        // block below is skipped.
        if (label.getTopic_poly_multi() != null) {
            if (!TextUtils.isEmpty(label.getTopic_poly_multi().getTopic_poly_title())) {
                label_name.setText(String.format("#%s", label.getTopic_poly_multi().getTopic_poly_title()));
            }
            text = label.getTopic_poly_multi().getTopic_poly_description();
        }

        if (!TextUtils.isEmpty(text)) {
            labelInfo.setVisibility(View.VISIBLE);
            // A 120-character description shows its first 80 characters, then "...", then the open
            // marker, and only then is labelInfo made clickable; text of 80 characters or fewer is
            // shown whole with no listener.
            if (text.length() > 80) {
                labelInfo.setText(String.format("%s...", text.substring(0, 80)));
                labelInfo.append(MyTypeFaceSpan.createSpannable(getApplicationContext(), getString(R.string.open_text)));
                labelInfo.setOnClickListener(this);
                expanded = 1;
            } else {
                labelInfo.setText(text);
                expanded = 0;
                labelInfo.setOnClickListener(null);
            }
        }

        // Counts pass through ToolsUtils.formatCount before display.
        topic_num.setText(ToolsUtils.formatCount(label.getTotal_post_num()));
        shareLabelNum.setText(ToolsUtils.formatCount(label.getJoin_num()));
        // Counter first, then button; both read topicLabel, which was set at the top of this
        // method.
        updateFollowNum();
        updateFollowState();
        followLabel.setOnClickListener(this);
    }


    /**
     * Update the text content for follow button.
     */
    private void updateFollowState() {
        // Only 1 counts as followed; any other value gets the unfollowed text and style.
        if (topicLabel.getIs_follow() == 1) {
            followLabel.setText(getString(R.string.followed));
            followLabel.setTextAppearance(this, R.style.text_12_color_55);
            followLabel.setBackgroundResource(R.drawable.corners_followed);
        } else {
            followLabel.setText(getString(R.string.add_follow));
            followLabel.setTextAppearance(this, R.style.text_12_color_2c);
            followLabel.setBackgroundResource(R.drawable.corners_follow);
        }
    }

    /**
     * Update follow number.
     */
    private void updateFollowNum() {
        followLabelNum.setText(ToolsUtils.formatCount(topicLabel.getFollow_num()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            // Any failure while capturing or saving the screenshot is printed, and the item falls
            // through to the default handling.
            try {
                Bitmap bitmap = ScreenShot.takeScreenShot(TopicPolyActivity.this);
                String path = AndroidUtilities.createImageFile().getAbsolutePath();
                // Keeps the directory of the path from createImageFile and swaps in a fixed name,
                // so "/dir/IMG_1.jpg" becomes "/dir/topiclabel.jpg" and each share overwrites the
                // previous screenshot.
                String imageName = path.substring(0, path.lastIndexOf("/") + 1) + "topiclabel.jpg";
                ImageUtil.saveBitmap(imageName, false, bitmap);
                // If topicLabel has not loaded yet, no dialog opens and the item goes to the
                // default handling.
                if (!TextUtils.isEmpty(imageName) && topicLabel != null) {
                    Share share = new Share();
                    share.setShareData(topicLabel);
                    share.setData_type(5);
                    share.setFilePath(imageName);
                    // The link is the share base URL, a slash and the topic id.
                    share.setShare_url(HttpConstants.TOPIC_LABEL_SHARE_URL + "/" + topicLabel.getId());
                    ShareDialog shareDialog = ShareDialog.newShareInstance(share);
                    shareDialog.show(getSupportFragmentManager(), "ShareDialog");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.label_info:
                // This case is reached only after showLabel set the listener for a description
                // over 80 characters, so topic_poly_multi and text are non-null here.
                String text = topicLabel.getTopic_poly_multi().getTopic_poly_description();
                // At 0 the full text is showing, so it collapses back to 80 characters plus the
                // open marker; at 1 it is truncated, so the full text plus the close marker is
                // shown.
                if (expanded == 0) {
                    if (text.length() > 80) {
                        labelInfo.setText(String.format("%s...", text.substring(0, 80)));
                        labelInfo.append(MyTypeFaceSpan.createSpannable(getApplicationContext(), getString(R.string.open_text)));
                    }
                    expanded = 1;
                } else if (expanded == 1) {
                    labelInfo.setText(text);
                    labelInfo.append(MyTypeFaceSpan.createSpannable(TopicPolyActivity.this, getString(R.string.close_text)));
                    expanded = 0;
                }
                break;
            case R.id.follow_label:
                // Following needs both a current user and a token; otherwise the login screen
                // opens and no request is sent.
                if (getApp().getCurrentUser() != null
                        && getApp().getToken() != null) {
                    if (topicLabel != null) {
                        // is_follow 0 sends a follow and any other value an unfollow; the local
                        // flag and count change only in onSuccess.
                        if (topicLabel.getIs_follow() == 0) {
                            MobclickAgentEvent.onEvent(this, "topics_follow");
                            Subscription subscription = NetworkManager
                                    .getInstance()
                                    .followTopicPoly(topic_poly_id)
                                    .subscribe(new HttpResponseSubscriber<JsonElement>() {
                                        @Override
                                        public void onSuccess(JsonElement response) {
                                            topicLabel.setIs_follow(1);
                                            // The count moves by one to match the new state before
                                            // the counter and the button are redrawn.
                                            topicLabel.setFollow_num(topicLabel.getFollow_num() + 1);
                                            updateFollowNum();
                                            updateFollowState();
                                        }
                                    });
                            subscriptions.add(subscription);
                        } else {
                            Subscription subscription = NetworkManager
                                    .getInstance()
                                    .cancelFollowTopicPoly(topic_poly_id)
                                    .subscribe(new HttpResponseSubscriber<JsonElement>() {
                                        @Override
                                        public void onSuccess(JsonElement response) {
                                            topicLabel.setIs_follow(0);
                                            topicLabel.setFollow_num(topicLabel.getFollow_num() - 1);
                                            updateFollowNum();
                                            updateFollowState();
                                        }
                                    });
                            subscriptions.add(subscription);
                        }
                    }
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
        }
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    /**
     * Returns the last app bar offset, 0 until the first callback arrives.
     */
    public int getVerticalOffset() {
        return verticalOffset;
    }
}
