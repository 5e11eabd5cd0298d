/*
 * Shows a two-column staggered grid of topics for one channel, or for the hot feed, with
 * advertisements placed into the list in hot mode. Cached topics and ads are read from the local
 * database first, and network results then replace or extend the same data list.
 * RefreshRecyclerAdapterManager drives pull-down and load-more by calling back into onPullDown and
 * onLoadMore. These run requests whose results go through the subscribers built in initView into
 * showTopics. showTopics filters hidden topics, rebuilds or appends the list, re-inserts ads and
 * notifies the adapter on the UI thread. Taps open either a topic detail screen or a web page for
 * an ad.
 */
package cc.selsanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.TopicDetailActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.ChannelRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.ViewItemDecoration;
import cc.selsanix.component.recyclervew.adapter.RefreshRecyclerViewAdapter;
import cc.selsanix.component.recyclervew.listener.OnBothRefreshListener;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.Advertisement;
import cc.selsanix.datacenter.model.Share;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicChannel;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.GPSUtil;
import cc.selsanix.utils.HideTopicManager;
import cc.selsanix.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ChannelFragment extends BaseFragment implements RefreshRecyclerViewAdapter.OnItemClickListener, OnBothRefreshListener {
	private BaseActivity    baseActivity;
	private View            rootView;
	protected TopicChannel  topicChannel;
    private boolean         dataInitialized;
	private RefreshRecyclerView recyclerView;
	private RefreshRecyclerAdapterManager refreshManager;
	private List<Advertisement>     advertisements = new ArrayList<>();
	/**
	 * Holds both Topic and Advertisement items, shared by the adapter, the refresh manager's cache
	 * and onItemClick, so positions here match grid positions.
	 */
	private List<Parcelable> data = new ArrayList<>();
	private ChannelRecyclerViewAdapter 	channelAdapter = new ChannelRecyclerViewAdapter();
    private boolean                     hotMode = false;

	/**
	 * Marks the fragment with an "ishot" argument. onCreateView then switches to hot mode and
	 * never reads a channel.
	 */
	public static Fragment newHotInstance() {
		ChannelFragment fragment = new ChannelFragment();
		Bundle args = new Bundle();
		args.putBoolean("ishot" , true);
		fragment.setArguments(args);
		return fragment;
	}

	public static Fragment newInstance(TopicChannel topicChannel) {
		ChannelFragment fragment = new ChannelFragment();
		Bundle args = new Bundle();
		args.putParcelable("channel_data", topicChannel);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be present, as both factory methods set them. A fragment built any other
		// way would fail here.
		Bundle arguments = getArguments();
		if (arguments.containsKey("ishot")) {
            hotMode = true;
		} else if (arguments.containsKey("channel_data")){
			topicChannel = arguments.getParcelable("channel_data");
		}
        // The view and activity are captured only once. Clearing dataInitialized here means
        // onViewCreated loads data only for a freshly inflated view.
        if (rootView == null) {
            baseActivity = (BaseActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_channel, null);
            dataInitialized = false;
        }
	    return rootView;
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first creation loads cached data and builds the list. Later recreations reuse the
        // existing list and only request a new layout.
        if (!dataInitialized) {
            dataInitialized = true;
            initData();
            initView();
        } else {
            if (view != null) {
                view.requestLayout();
            }
        }
    }

    private void initView() {
		// The layout's root view must itself be a RefreshRecyclerView for this cast to succeed.
		recyclerView = (RefreshRecyclerView) rootView;
		channelAdapter.setData(data ,baseActivity);
        HttpResponseSubscriber loadMoreSubscriber = new HttpResponseSubscriber<ListResult<Topic>>() {
            @Override
            public void onSuccess(ListResult<Topic> listResult) {
                // Load-more appends any non-null page, even an empty one.
                if (listResult != null && listResult.getResp_data() != null) {
                    showTopics(listResult.getResp_data(), true);
                }
            }
        };
        HttpResponseSubscriber pullSubscriber = new HttpResponseSubscriber<ListResult<Topic>>() {
            @Override
            public void onSuccess(ListResult<Topic> listResult) {
                // A pull result is applied only when it has at least one topic, so an empty
                // response keeps the list already shown.
                if (listResult != null && listResult.getResp_data() != null && listResult.getResp_data().size() > 0) {
                    showTopics(listResult.getResp_data(), false);
                }
            }
        };
        refreshManager = new RefreshRecyclerAdapterManager<>(channelAdapter , new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
                .setMode(RecyclerMode.BOTH)
                .setOnBothRefreshListener(this)
                .setLoadMoreSubscriber(loadMoreSubscriber)
                .setLoadPullSubscriber(pullSubscriber)
                .setCacheData(data)
                .addItemDecoration(new ViewItemDecoration())
                .setOnItemClickListener(this)
                .into(recyclerView , baseActivity);
        // Starts a refresh through the manager right after setup, on top of any cached topics
        // already shown.
        refreshManager.autoRefresh();
    }

    private void initData() {
        if (hotMode) {
            // Cached ads are requested before the network call. Each path fills the list only
            // under its own condition, so a cache callback that arrives late will not overwrite
            // network ads.
            loadCachedAdvertisements();
            loadAdvertisements();
        }

        loadCachedTopics();
    }

	private void loadMoreTopics() {
		// With no next page, for example after cached topics were shown, load-more does nothing.
		if (refreshManager.getNextPage() != null) {
            Subscription subscription = refreshManager.getMoreSubscribe(NetworkManager.getInstance().loadTopicUrlData(refreshManager.getNextPage()));
            if (null != subscription) {
                subscriptions.add(subscription);
            }
		}
	}

	private void pullRefreshTopics() {
        Subscription subscription = null;
        if (hotMode) {
            // Hot mode pulls the hot feed. Otherwise topicChannel must be set, since its id
            // selects the channel.
            subscription = refreshManager.getPullSubscribe(NetworkManager.getInstance().loadHotTopic());
        } else {
            subscription = refreshManager
                    .getPullSubscribe(NetworkManager.getInstance().loadHomeChannelTopic("" + topicChannel.getId()));
        }
        subscriptions.add(subscription);
	}

    private void loadCachedTopics() {
        // -1 is passed as the channel id in hot mode.
        int channelId = -1;
        if (!hotMode) {
            channelId = topicChannel.getId();
        }
        DataHelper.getInstance().getChannelTopics(new DatabaseCallBack<List<Topic>>() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(List<Topic> datas) {
                // Cached topics are shown only while the list is still empty, so they never
                // replace topics already loaded from the network.
                if (data.size() == 0) {
                    showTopics(datas, false);
                    // Clears the next page so load-more has nothing to fetch until the manager
                    // gets a next page again.
                    refreshManager.setNextPage(null);
                }
            }
        }, channelId);
    }

    private void loadAdvertisements() {
        Subscription subscription = NetworkManager.getInstance().loadHomeAdvertisement()
                .subscribe(new HttpResponseSubscriber<ListResult<Advertisement>>() {
                    @Override
                    public void onSuccess(ListResult<Advertisement> listResult) {
                        // An empty or missing response leaves the previous ads in place. New ads
                        // appear only at the next showTopics, when insertAdvertisements runs.
                        if (listResult != null && listResult.getResp_data() != null && listResult.getResp_data().size() > 0) {
                            advertisements.clear();
                            advertisements.addAll(listResult.getResp_data());
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    private void loadCachedAdvertisements() {
        DataHelper.getInstance().getAdvertisements(new DatabaseCallBack<List<Advertisement>>() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(List<Advertisement> advertisements) {
                if (ChannelFragment.this.advertisements.size() == 0) {
                    ChannelFragment.this.advertisements.addAll(advertisements);
                }
            }
        });
    }

    // Places advertisements at fixed positions in the topic list
    private void insertAdvertisements() {
        // Each slot index is counted after the earlier insertions. With 20 topics and 5 ads, ad 0
        // goes to index 0 (size 21), then ad 1 to 5 (22), ad 2 to 8 (23), ad 3 to 13 (24) and ad 4
        // to 16 (25). A slot is skipped when the list is too short, when there is no ad for it, or
        // when data already contains that ad, so appending a page does not add it twice.
        if (advertisements.size() > 0) {
            if (data.size() > 1 && !data.contains(advertisements.get(0))) {
                data.add(0 , advertisements.get(0));
            }
            if (data.size() > 5 && advertisements.size() > 1 && !data.contains(advertisements.get(1))) {
                data.add(5 , advertisements.get(1));
            }
            if (data.size() > 8 && advertisements.size() > 2 && !data.contains(advertisements.get(2))) {
                data.add(8 , advertisements.get(2));
            }
            if (data.size() > 13 && advertisements.size() > 3 && !data.contains(advertisements.get(3))) {
                data.add(13 , advertisements.get(3));
            }
            if (data.size() > 16 && advertisements.size() > 4 && !data.contains(advertisements.get(4))) {
                data.add(16 , advertisements.get(4));
            }
        }
    }

    private void showTopics(List<Topic> datas, boolean isNextPage) {
        if (null != datas) {
            // Filtering happens on the calling thread. Only the list change and the adapter
            // notification are posted to the UI thread, so data is never modified elsewhere.
            List<Topic> filtered = HideTopicManager.getInstance().filterHiddenTopics(datas);
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A first page or pull result replaces the whole list, so ads are inserted
                    // again at their slots. A next page is appended after the current items, ads
                    // included.
                    if (!isNextPage) {
                        data.clear();
                        data.addAll(filtered);
                        insertAdvertisements();
                        refreshManager.getAdapter().notifyDataSetChanged();
                    } else {
                        data.addAll(filtered);
                        insertAdvertisements();
                        refreshManager.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }
    }

	@Override
	public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
		// The item type at the tapped position decides the target: a Topic opens its detail
		// screen, and an Advertisement opens its link with share data built from the ad.
		if (data.get(position) instanceof Topic) {
			Topic topic = (Topic) data.get(position);
			Intent intent = new Intent(baseActivity, TopicDetailActivity.class);
			intent.putExtra("topic", topic);
			baseActivity.startActivity(intent);
		} else if (data.get(position) instanceof Advertisement) {
			Advertisement advertisement = (Advertisement) data.get(position);
			Intent intent = new Intent(baseActivity, WebActivity.class);
			Share share = new Share();
			share.setTitle("");
			share.setData_type(6);
			share.setShare_url(advertisement.getLink_url());
			share.setImagePath(advertisement.getAdvertisement_original());
            // An ad with no intro is shared with the click_me string as its text.
            if (StringUtil.isEmpty(advertisement.getIntro())) {
                share.setContent(baseActivity.getString(R.string.click_me));
            } else {
                share.setContent(advertisement.getIntro());
            }

			intent.putExtra("url", advertisement.getLink_url());
			intent.putExtra("share_data", share);
			intent.putExtra("url_share", true);
			baseActivity.startWebPage(intent);
		}
	}

    @Override
    public void onLoadMore() {
        loadMoreTopics();
    }

    @Override
    public void onPullDown() {
        // Each pull-down refreshes the location, reloads ads only in hot mode, and then requests
        // the first topic page.
        GPSUtil.updateLocation(getActivity());
        if (hotMode) {
            loadAdvertisements();
        }
        pullRefreshTopics();
    }
}
