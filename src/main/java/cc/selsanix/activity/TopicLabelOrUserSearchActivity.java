/*
 * Runs a two-tab search screen, with topic labels on tab 0 and users on tab 1, sharing one search
 * bar. Both typed text and submitted searches record the text in keyword and start a thread that
 * waits 500 ms. The search runs on the UI thread only if keyword still matches by then, and it
 * goes to the fragment for the current tab. Changing tabs swaps the fragment and repeats the
 * search with the text already entered.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.MyTabHost;
import cc.selsanix.component.SearchView;
import cc.selsanix.fragment.TopicLabelFragment;
import cc.selsanix.fragment.UserSearchFragment;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.StringUtil;

public class TopicLabelOrUserSearchActivity extends BaseActivity implements MyTabHost.OnTabChangedListener, SearchView.SearchViewListener {

    /**
     * 0 sends searches to topicFragment; any other value sends them to userFragment.
     */
    private int currentTab = 0;
    private SearchView searchView;
    private MyTabHost tabHost;
    private TopicLabelFragment topicFragment;
    private UserSearchFragment userFragment;
    private String keyword;
    private int initTab = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_label_user_search);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cancel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initData() {
        initTab = getIntent().getIntExtra("init_tab", 0);
    }

    @Override
    public void initViews() {
        setDefaultTitleEnabled(false);
        setTitleBarLayout(R.layout.topic_label_search_bar);
        topicFragment = new TopicLabelFragment();
        topicFragment.setBaseActivity(this);
        userFragment = new UserSearchFragment();
        userFragment.setBaseActivity(this);
        searchView = (SearchView) findViewById(R.id.main_search_layout);
        searchView.setSearchHint(getString(R.string.service_topic_user_search));
        searchView.setSearchViewListener(this);

        tabHost = (MyTabHost) findViewById(R.id.my_tab_host);
        tabHost.setOnTabChangedListener(this);
        tabHost.addTitle(getString(R.string.service_topic_tab));
        tabHost.addTitle(getString(R.string.search_user));
        // Any "init_tab" extra above 0 selects that index and shows userFragment; for example, 1
        // opens on the user tab.
        if (initTab > 0) {
            tabHost.selectIndex(initTab);
            showFragment(userFragment);
        }
    }

    @Override public void onClick(View v) {

    }


    // 输入停止500ms后再搜索
    private class SearchDelayThread extends Thread {
        /**
         * Text captured when the thread started. After the sleep it is compared with the latest
         * keyword, so typing "ab" and then "abc" within 500 ms lets only the "abc" thread search.
         * Exceptions, including interruption, end the thread silently.
         */
        String text;

        public SearchDelayThread(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(500);
                if (text.equals(keyword)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchCurrentTab();
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRefreshAutoComplete(String text) {
        keyword = text;
        new SearchDelayThread(text).start();
    }

    @Override
    public void onSearch(String text) {
        // A submitted search goes through the same delay as typing, so it also waits 500 ms.
        keyword = text;
        new SearchDelayThread(text).start();

    }

    private void searchCurrentTab() {
        if (currentTab == 0) {
            MobclickAgentEvent.onEvent(this, "search_topic");
            topicFragment.search(keyword);
        }
        else {
            MobclickAgentEvent.onEvent(this, "search_user");
            userFragment.search(keyword);
        }
    }

    @Override
    public void onTabChanged(int index) {
        currentTab = index;
        if (index == 0) {
            showFragment(topicFragment);
        }
        else if (1 == index) {
            showFragment(userFragment);
        }
        // The text is re-read after the switch, and the new tab is searched only if it is
        // non-empty.
        keyword = searchView.getText();
        if (!StringUtil.isEmpty(keyword))
            onSearch(keyword);
    }

    /**
     * Each switch replaces content_frame and is pushed onto the back stack under the fragment's
     * class name. commitAllowingStateLoss lets a commit after the state is saved go through, and
     * any exception is swallowed.
     */
    private void showFragment(Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.replace(R.id.content_frame, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }
}
