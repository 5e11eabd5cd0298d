package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.DiscoverActivity;
import cc.selsanix.activity.TopicLabelOrUserSearchActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.ImageDialog;
import cc.selsanix.component.SlidingTabLayout;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.TopicChannel;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.JsonUtils;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.SharedPreferencesUtil;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * Home screen pager. Tab 0 is always the hot channel and each later tab is one topic channel.
 * Channels come first from the local cache and then from the network.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    protected View rootView;
    protected BaseActivity baseActivity;
    protected boolean fragmentInitialized;
    private ViewPager mViewPager;
    private String tipsPreferenceKey = "my_home";
    private FragmentPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private List<TopicChannel> topicChannels = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover:
                ((BaseActivity) getActivity()).openActivity(DiscoverActivity.class);
                break;

            case R.id.search_btn:
                ((BaseActivity) getActivity()).openActivity(TopicLabelOrUserSearchActivity.class);
                MobclickAgentEvent.onEvent(getActivity(), "home_discover");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the whole life of the fragment and reused on every view
        // recreation, so inflation and the first-time flag reset happen only once.
        if (rootView == null) {
            baseActivity = (BaseActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_home, null);
            fragmentInitialized = false;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs only the first time the view is created. A reused root view just needs a new
        // layout pass.
        if (!fragmentInitialized) {
            fragmentInitialized = true;
            initData();
            initView();
        } else if (view != null) {
            view.requestLayout();
        }
    }

    protected void initView() {
        setupViewPager();
        rootView.findViewById(R.id.search_btn).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag defaults to true and is cleared before the guide is shown, so the guide appears
        // at most once. If the fragment is not visible to the user, the flag stays set and the
        // check repeats on the next resume.
        if (rootView != null && SharedPreferencesUtil.getBoolean(getActivity(), tipsPreferenceKey, true)) {
            if (getUserVisibleHint()) {
                SharedPreferencesUtil.putBoolean(getActivity(), tipsPreferenceKey, false);
                showTips();
            }
        }
    }


    //首次进入时显示引导图
    private void showTips() {
        ImageDialog dialog = ImageDialog.getInstance("", R.mipmap.guide_image_home, 1);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(dialog, "HImageDialog");
        // commitAllowingStateLoss does not throw if the state was already saved, but the dialog
        // may then be dropped.
        transaction.commitAllowingStateLoss();
    }


    private void setupViewPager() {
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Channel index is position - 1 because tab 0 is the hot channel. For example, 3
                // channels give 4 tabs, and position 2 maps to topicChannels.get(1).
                return position == 0 ? ChannelFragment.newHotInstance() : ChannelFragment.newInstance(topicChannels.get(position - 1));
            }

            @Override
            public int getCount() {
                return 1 + topicChannels.size();
            }

            @Override
            public long getItemId(int position) {
                return position == 0 ? -1 : topicChannels.get(position - 1).getId();
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "TOP" : topicChannels.get(position - 1).getTitle();
            }
        };
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mViewPager.setAdapter(pagerAdapter);
        // Colour 0 is fully transparent, so no dividers are drawn.
        tabLayout.setDividerColors(0);
        tabLayout.setSelectedIndicatorColors(baseActivity.getResources().getColor(R.color.text_color_yellow));
        tabLayout.setCustomTabView(R.layout.tab_custom_view, R.id.item_content);
        rootView.findViewById(R.id.discover).setOnClickListener(this);
    }

    protected void initData() {
        loadCachedChannels();
        loadTopicChannels();
        loadPolyRecommend();
    }


    //热门搜索
    private void loadPolyRecommend() {
        Subscription subscription = NetworkManager.getInstance().topicPolyRecommand()
            .subscribe(new HttpResponseSubscriber<JsonElement>() {
                @Override
                public void onSuccess(JsonElement result) {
                    try {
                        JSONObject object = new JSONObject(result.toString());
                        List<TopicLabel> list = new ArrayList<>();
                        if (object.has("topicPolyRecommend")) {
                            list.addAll(JsonUtils.parseList(object.getJSONArray("topicPolyRecommend").toString(), TopicLabel.class));
                            // An empty array makes get(0) throw, and a destroyed view makes
                            // getView() null. Both are caught below and leave the search hint
                            // unchanged.
                            TopicLabel topicLabel = list.get(0);
                            ((TextView) getView().findViewById(R.id.tv_search)).setText(getResources().getString(R.string.search_tip1) + topicLabel.getTopic_poly_multi().getTopic_poly_title());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        subscriptions.add(subscription);
    }

    //从网络加载首页的channel
    private void loadTopicChannels() {
        Subscription subscription = NetworkManager.getInstance().loadHomeTopicChannel().subscribe(new HttpResponseSubscriber<ListResult<TopicChannel>>() {
            @Override
            public void onSuccess(ListResult<TopicChannel> result) {
                List<TopicChannel> topicChannelList = result.getResp_data();
                updateChannels(topicChannelList);
            }

            @Override
            public void onFailure(ApiException e) {
                baseActivity.showToast(e.getMessage());
            }
        });
        subscriptions.add(subscription);
    }


    //channel列表与当前不同时才刷新
    private void updateChannels(List<TopicChannel> topicChannelList) {
        boolean unchanged = false;
        // The lists count as unchanged only if they have the same size and the same ids in the
        // same order. A reorder therefore also triggers a refresh.
        if (topicChannelList != null && topicChannels.size() == topicChannelList.size()) {
            unchanged = true;
            for (int i = 0; i < topicChannelList.size(); i++) {
                if (topicChannelList.get(i).getId() != topicChannels.get(i).getId()) {
                    unchanged = false;
                    break;
                }
            }
        }
        if (!unchanged && topicChannelList != null) {
            topicChannels.clear();
            topicChannels.addAll(topicChannelList);
            //send to viewpager
            tabLayout.setViewPager(mViewPager);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    //从本地数据库加载缓存的channel
    private void loadCachedChannels() {
        DataHelper.getInstance().getTopicChannels(new DatabaseCallBack<List<TopicChannel>>() {
            @Override
            public void onSuccess(List<TopicChannel> topicChannelList) {
                // The cache is applied only while the list is still empty, so it never overwrites
                // a network result that arrived first.
                if (topicChannels.size() <= 0) {
                    topicChannels.clear();
                    topicChannels.addAll(topicChannelList);
                    tabLayout.setViewPager(mViewPager);
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

}
