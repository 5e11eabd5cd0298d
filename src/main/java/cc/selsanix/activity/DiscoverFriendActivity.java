/*
 * Shows a two-tab pager of DiscoverFriendFragment pages, with a search action in the toolbar menu.
 * Each tab position maps to a feed type passed to its fragment: position 0 uses type 2 and
 * position 1 uses type 1. The SlidingTabLayout is styled, then bound to the pager after the
 * adapter and page listener are set up, and each page selection is reported as an analytics event.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.SlidingTabLayout;
import cc.selsanix.fragment.DiscoverFriendFragment;
import cc.selsanix.utils.MobclickAgentEvent;

public class DiscoverFriendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_friend);
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.user_search:
                Intent intent = new Intent(this, TopicLabelOrUserSearchActivity.class);
                // The search item opens TopicLabelOrUserSearchActivity with init_tab set to 1.
                intent.putExtra("init_tab", 1);
                launchIntent(intent);
                break;
            default:
                break;
        }
        // The base handling runs for every item, including after the search screen is launched.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.topic_feed_viewpager);
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.topic_label_tab);
        tabLayout.setDividerColors(0); // make transparent
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.text_color_yellow));
        // Each tab uses the custom layout, with its title placed in the item_content view.
        tabLayout.setCustomTabView(R.layout.tab_custom_view, R.id.item_content);


        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The default of 1 only matters for positions outside 0 and 1, which a count of 2
                // never produces.
                int feedType = 1;
                switch (position) {
                    case 0:
                        feedType = 2;
                        break;
                    case 1:
                        feedType = 1;

                        break;

                }
                // A new fragment is created on each call; FragmentPagerAdapter calls getItem only
                // when the fragment manager does not already hold a fragment for that position.
                Fragment discoverFriendFragment = DiscoverFriendFragment.newInstance(feedType);
                return discoverFriendFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String result = null;
                switch (position) {
                    case 0:
                        result = getString(R.string.discover_tab0);
                        break;

                    case 1:
                        // Tab 1 uses the discover_tab2 string; titles and feed types must stay in
                        // the same position order as the switch in getItem.
                        result = getString(R.string.discover_tab2);
                        break;

                }
                return result;
            }
        });
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        MobclickAgentEvent.onEvent(DiscoverFriendActivity.this, "discover_user_talent");
                        break;
                    case 1:
                        MobclickAgentEvent.onEvent(DiscoverFriendActivity.this, "discover_user_organization");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        tabLayout.setViewPager(viewPager);
    }
}
