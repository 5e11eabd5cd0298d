/*
 * Shows two fixed tabs in a ViewPager, teachers on the first and students on the second, with a
 * TabPageIndicator titled from the same adapter. Each tab is its own fragment, and each fragment
 * is given this activity.
 */
package cc.selsanix.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.fragment.SRecommendFragment;
import cc.selsanix.fragment.TRecommendFragment;

import com.viewpagerindicator.TabPageIndicator;

/**
 * Recommended teachers and students, one tab each.
 */
public class RecommendActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.user_recommend));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set before the indicator is bound below, since the indicator reads its
        // tab titles from the pager's adapter.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // The count is fixed at two; getItem and getPageTitle treat every position other
                // than 0 as the student tab.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new TRecommendFragment(RecommendActivity.this) : new SRecommendFragment(RecommendActivity.this);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.teacher : R.string.student);
            }
        });
        ((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
    }

    @Override
    public void onClick(View v) {
    }
}
