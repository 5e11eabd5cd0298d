/*
 * Lists course orders on four status pages (all, to be consumed, pending confirmation, refund) in
 * a non-swipeable pager that follows a status tab bar. A teacher account also gets toolbar tabs
 * for buy and sell, which switch the shared type between 1 (bought) and 2 (sold) and push it into
 * every page already built. Other users see only the buy title. The verify-code dialog opens from
 * the check_code button, or at start-up when the show_dialog extra is true.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.InputCodeDialog;
import cc.selsanix.component.MyTabHost;
import cc.selsanix.component.NonSwipeableViewPager;
import cc.selsanix.fragment.OrderCourseFragment;
import cc.selsanix.utils.MobclickAgentEvent;

public class OrderCourseListActivity extends BaseActivity implements MyTabHost.OnTabChangedListener {

    private MyTabHost toolbarTabHost;
    private MyTabHost statusTabHost;
    private NonSwipeableViewPager contentViewPager;
    private OrderCourseFragment allFragment;
    private OrderCourseFragment pendingFragment;
    private OrderCourseFragment toBeConsumedFragment;
    private OrderCourseFragment refundFragment;
    /**
     * Pager adapter that builds the four fragments lazily and stores them in the fields above, so
     * the toolbar tabs can reach them later.
     */
    private  MessageViewPagerAdapter arg;
    /**
     * Order side for the pages, 1 for bought and 2 for sold; a page takes the value current when
     * it is built.
     */
    private int type = 1; // 1: 学课 2:卖课
    /**
     * Read from the show_dialog extra in initData and used once at the end of initView.
     */
    private boolean showCodeDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_course_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.check_code:
                // Logs the course_verify event before opening the code input dialog.
                MobclickAgentEvent.onEvent(this, "course_verify");
                InputCodeDialog dialog = new InputCodeDialog();
                dialog.setBaseActivity(this);
                dialog.show(getSupportFragmentManager(), "");
                break;
        }
    }

    public static class CheckCode {

    }

    @Override
    public void initData() {
        showCodeDialog = getIntent().getBooleanExtra("show_dialog", false);
    }

    @Override
    public void initView() {
        contentViewPager = (NonSwipeableViewPager) findViewById(R.id.content_frame);
        statusTabHost = (MyTabHost) findViewById(R.id.my_tab_host);

        arg = new MessageViewPagerAdapter(getSupportFragmentManager());
        contentViewPager.setAdapter(arg);

        // Only auth_identity 1 gets the buy/sell toolbar tabs; any other value hides check_code
        // and shows a plain buy title, so type stays 1.
        if (1 == getApp().getCurrentUser().getAuth_identity()) { // 如果是老师显示双tab
            setToolbarLayout(R.layout.order_list_toolbar);
            toolbarTabHost = (MyTabHost) findViewById(R.id.tab_host);
            toolbarTabHost.setTextSize(15);
            String myBuy = getString(R.string.order_list_my_buy);
            String mySell = getString(R.string.order_list_my_sell);
            toolbarTabHost.addTitle(myBuy);
            toolbarTabHost.addTitle(mySell);
            toolbarTabHost.setOnTabChangedListener(new MyTabHost.OnTabChangedListener() {
                @Override
                public void onTabChanged(int var) {
                    switch (var) {
                        // Buy hides check_code, selects the first status tab, then pushes type 1
                        // to each built page; a null field means that page was never built and
                        // will take the type when created.
                        case 0: // 我的购买
                            findViewById(R.id.check_code).setVisibility(View.GONE);
                            type = 1;
                            statusTabHost.selectIndex(0);
                            if (allFragment != null) {
                                allFragment.setType(type);
                            }
                            if (toBeConsumedFragment != null) {
                                toBeConsumedFragment.setType(type);
                            }
                            if (pendingFragment != null) {
                                pendingFragment.setType(type);
                            }
                            if (refundFragment != null) {
                                refundFragment.setType(type);
                            }
                            break;
                        // Sell shows check_code and pushes type 2 but leaves the selected status
                        // tab unchanged.
                        case 1: // 我的销售
                            findViewById(R.id.check_code).setVisibility(View.VISIBLE);
                            type = 2;
                            if (allFragment != null) {
                                allFragment.setType(type);
                            }
                            if (toBeConsumedFragment != null) {
                                toBeConsumedFragment.setType(type);
                            }
                            if (pendingFragment != null) {
                                pendingFragment.setType(type);
                            }
                            if (refundFragment != null) {
                                refundFragment.setType(type);
                            }
                            break;
                    }
                }
            });
        } else {
            findViewById(R.id.check_code).setVisibility(View.GONE);
            // 学课只显示标题
            setToolbarTitle(getString(R.string.order_list_my_buy));
        }
        // The four titles are added in the same order as pager positions 0 to 3, so onTabChanged
        // can use a tab index directly as the page index.
        statusTabHost.setTextSize(15);
        String allStatus = getString(R.string.all_members);
        String toBeConsumed = getString(R.string.to_be_consumed);//待消费
        String pendingConfirmation = getString(R.string.pending_confirmation);//待确认
        String refund = getString(R.string.order_refund);
        statusTabHost.addTitle(allStatus);
        statusTabHost.addTitle(toBeConsumed);
        statusTabHost.addTitle(pendingConfirmation);
        statusTabHost.addTitle(refund);
        statusTabHost.setOnTabChangedListener(this);

        // The dialog opens only after all tabs are set up, and only when the launching intent
        // asked for it.
        if (showCodeDialog) {
            InputCodeDialog dialog = new InputCodeDialog();
            dialog.setBaseActivity(this);
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onTabChanged(int var) {
        contentViewPager.setCurrentItem(var);
    }

    public class MessageViewPagerAdapter extends FragmentPagerAdapter {

        public MessageViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each position creates its fragment once, with status equal to the position (0 all, 1 to
         * be consumed, 2 pending, 3 refund) and the current type; later calls return the stored
         * instance. Any position outside 0 to 3 returns null.
         */
        @Override
        public Fragment getItem(int var) {
            Fragment fragment = null;
            switch (var) {

                case 0:
                    if (null == allFragment) {
                        allFragment = new OrderCourseFragment();
                        allFragment.setBaseActivity(OrderCourseListActivity.this);
                        allFragment.setType(type);
                        allFragment.setStatus(0);
                    }
                    fragment = allFragment;
                    break;
                case 1:
                    if (null == toBeConsumedFragment) {
                        toBeConsumedFragment = new OrderCourseFragment();
                        toBeConsumedFragment.setBaseActivity(OrderCourseListActivity.this);
                        toBeConsumedFragment.setType(type);
                        toBeConsumedFragment.setStatus(1);//待消费
                    }
                    fragment = toBeConsumedFragment;
                    break;
                case 2:
                    if (null == pendingFragment) {
                        pendingFragment = new OrderCourseFragment();
                        pendingFragment.setBaseActivity(OrderCourseListActivity.this);
                        pendingFragment.setType(type);
                        pendingFragment.setStatus(2);//待确认
                    }
                    fragment = pendingFragment;
                    break;
                case 3:
                    if (null == refundFragment) {
                        refundFragment = new OrderCourseFragment();
                        refundFragment.setBaseActivity(OrderCourseListActivity.this);
                        refundFragment.setType(type);
                        refundFragment.setStatus(3);
                    }
                    fragment = refundFragment;
                    break;


            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at four to match the four status tabs.
            return 4;
        }
    }
}
