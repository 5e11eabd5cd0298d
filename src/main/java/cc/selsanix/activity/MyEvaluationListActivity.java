/*
 * Shows the current user's evaluations in two swipeable tabs by giving a ViewPager an adapter that
 * builds one EvaluationFragment per tab and linking a TabPageIndicator to it for the tab strip.
 * The title array is filled in onCreate before the adapter is created, because the adapter's count
 * and tab titles read it.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.fragment.EvaluationFragment;

import com.viewpagerindicator.TabPageIndicator;

public class MyEvaluationListActivity extends BaseActivity implements View.OnClickListener {
    private String tag = "MyEvaluationListActivity";
    private static String[] titles = null;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }

        // The activity_contacts layout is reused and must provide the pager and indicator views.
        setContentView(R.layout.activity_contacts);
        // Static but rebuilt on each creation, so the titles follow the current resources; its two
        // entries fix the tab count at 2.
        titles = new String[]{getString(R.string.teacher), getString(R.string.student)};
        EvaluationPagerAdapter adapter = new EvaluationPagerAdapter(getSupportFragmentManager());


        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    class EvaluationPagerAdapter extends FragmentPagerAdapter {
        public EvaluationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Tab 0 (teacher) passes type 2 and tab 1 (student) passes type 1, both with the current
         * user's id. Positions past 1 return null, which a count of 2 never requests.
         */
        @Override
        public Fragment getItem(int position) {
            EvaluationFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new EvaluationFragment(MyEvaluationListActivity.this, 2, AppState.currentUser.getUser_id());
                    break;
                case 1:
                    fragment = new EvaluationFragment(MyEvaluationListActivity.this, 1, AppState.currentUser.getUser_id());
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the two titles.
            return titles[position % titles.length];
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean showsTitleBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitleText(getString(R.string.evaluation_title));

    }

}
