package cc.selsanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.TopicLabelOrUserSearchActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.MyTabHost;
import cc.selsanix.component.NonSwipeableViewPager;
import cc.selsanix.utils.MessageManager;

import de.greenrobot.event.EventBus;

/**
 * Messages screen with two tabs, conversations and likes. Tab changes from the tab host drive the
 * pager.
 */
public class MessageFragment extends Fragment implements MyTabHost.OnTabChangedListener{

    private View rootView;

    private NonSwipeableViewPager viewPager;
    private MyTabHost tabHost;
    private MessageViewPagerAdapter pagerAdapter;

    public static Fragment newInstance() {
        return new MessageFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //必须要设置，不设置菜单不会显示
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_user, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.user_search:
                Intent intent = new Intent(getActivity(), TopicLabelOrUserSearchActivity.class);
                intent.putExtra("init_tab", 1);
                ((BaseActivity) getActivity()).openActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();//作为宿主，直接强转为MainActivity
        // Built once and reused. Rebuilding would add the tab titles to the tab host a second
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.message_fragment, container, false);
            this.viewPager=(NonSwipeableViewPager)rootView.findViewById(R.id.message_fragment_container);
            pagerAdapter=new MessageViewPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabHost=(MyTabHost)rootView.findViewById(R.id.tab_host);
            tabHost.setTextSize(15);
            tabHost.addTitle(activity.getString(R.string.message_toolbar_message));
            tabHost.addTitle(activity.getString(R.string.zambia_label));
            tabHost.setOnTabChangedListener(this);
            // Tab 1 (likes) is selected by default.
            tabHost.selectIndex(1);//默认选中第二个标签
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageManager.getInstance().updateTotalUnreadMessageCount();
    }

    @Override
    public void onTabChanged(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A visible event recounts unread messages, while a hidden event just hides the badge on tab
     * 0.
     */
    public void onEventMainThread(MessageManager.UpdateTotalUnreadMessageCountEvent event) {
        if(event.visible) {
            MessageManager.getInstance().updateTotalUnreadMessageCount();
        } else {
            tabHost.getItemView(0).host_item_news.setVisibility(View.GONE);//取消圆圈提示
        }
    }

    //根据未读消息数显示或隐藏红点提示
    public void onEventMainThread(MessageManager.SetTotalUnreadMessageCountEvent event) {
        double unreadCount = event.unreadCount;
        if(tabHost!=null&&tabHost.getItemView(0)!=null){
            // A count of zero or less hides the badge. The count is a double, so it is compared
            // with 0.0.
            if(unreadCount<=0.0){
                tabHost.getItemView(0).host_item_news.setVisibility(View.GONE);//取消提示框
            }else {
                tabHost.getItemView(0).host_item_news.setVisibility(View.VISIBLE);//显示红点提示
            }
        }
    }


    public class MessageViewPagerAdapter extends FragmentPagerAdapter {

        public MessageViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 return a fragment, and any other position returns null.
            // getCount keeps the pager within that range.
            Fragment fragment=null;
            if(position == 0){
                fragment=ConversationListFragment.newInstance();
            }else if (position == 1){
                fragment= TopicLikeFragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the number of titles added to the tab host.
            return 2;
        }
    }
}
