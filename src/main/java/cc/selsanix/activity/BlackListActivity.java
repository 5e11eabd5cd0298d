/*
 * Lists the users on the blacklist and lets the user remove one through a long-press context menu.
 * initViews fills the list from the copy ProfileManager already holds. initData fetches the list
 * from TIMFriendshipManager, stores it in ProfileManager and loads it again. Removal first deletes
 * the entry on the server through an HTTP DELETE. Only after that succeeds is it deleted from the
 * TIM blacklist and ProfileManager, and then the listener drops the user from the shown list.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.BlackUserListAdapter;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.MyListView;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.DataCallBack;
import cc.selsanix.utils.ProfileManager;

import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseActivity
		implements AdapterView.OnItemLongClickListener, MyListView.OnMyListScroll {
	private MyListView listView;
	private View emptyView;
	private BlackUserListAdapter adapter;
	private List<User> data = new ArrayList<User>();
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private List<String> cachedIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
    }

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

	@Override
	public void initData() {
		TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
			// A failed fetch is ignored, so the list loaded from ProfileManager stays on screen.
			@Override
			public void onError(int errorCode, String errorInfo) {
			}

			@Override
			public void onSuccess(List<String> identifierList) {
				ProfileManager.getInstance().setBlackList(identifierList);
				loadBlackUsers(identifierList);
			}
		});
	}

	private void loadBlackUsers(List<String> identiferList) {
		ProfileManager.getInstance().loadUsers(identiferList, new DataCallBack<List<User>>() {
			@Override
			public void onSuccess(List<User> users) {
				// A null or empty result clears data and shows the empty view.
				if (users != null&&users.size()>0) {
					data.clear();
					data.addAll(users);
					if (adapter == null) {
						adapter = new BlackUserListAdapter(BlackListActivity.this, data);
					}
					emptyView.setVisibility(View.GONE);
					adapter.setData(data);
				}else{
					data.clear();
					if (adapter != null) {
						adapter.setData(data);
					}
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(String errorMsg) {

			}
		});
	}

	@Override
	public void initViews() {
		setTitleText(getString(R.string.blacklist));
        emptyView = findViewById(R.id.empty_view);
		listView = (MyListView) findViewById(R.id.list);
		adapter = new BlackUserListAdapter(BlackListActivity.this, data);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				loadingMore = false;
			}

			@Override
			public void onLoadingMore() {
				loadingMore = true;
				refreshing = false;
			}
		});
		// Pull-to-refresh and load-more are both turned off, so the listener above only sets its
		// two flags.
		listView.setRefreshable(false);
		listView.setIs_load(false);
		listView.setOnItemLongClickListener(this);
		registerForContextMenu(listView);
		loadBlackUsers(ProfileManager.getInstance().getBlackList());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Clears the menu first, so it holds only the Delete item with id 0 that
		// onContextItemSelected handles.
		menu.clear();
		menu.add(0, 0, 0, R.string.delete);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// Copies the ids because a later long-press clears and refills selectedUserIds
				// before this async removal finishes.
				final List<String> ids = new ArrayList<String>(selectedUserIds);
				removeFromBlackList(ids, new BlackListActivity.RemoveBlackListListener() {
					@Override
					public void onSuccess() {
						for (String id : ids) {
							for (User user : data) {
								// Removes the first user whose id matches. The break is needed:
								// going on with the for-each after data.remove would throw
								// ConcurrentModificationException.
								if (user.getUser_id().equals(id)) {
									data.remove(user);
									break;
								}
							}
						}
						adapter.setData(data);
					}

					@Override
					public void onFailure() {

					}
				});
				break;
		}
		// The item is handled above, but the super result is still returned rather than true.
		return super.onContextItemSelected(item);
	}

	/**
	 * Holds at most one id, written by onItemLongClick just before the context menu opens.
	 */
	private List<String> selectedUserIds = new ArrayList<String>();

    @Override
    public void onClick(View src) {
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedUserIds.clear();
		User user = (User) parent.getAdapter().getItem(position);
		selectedUserIds.add(user.getUser_id());
		openContextMenu(parent);
		// Returning true consumes the long-press, so no normal item click follows it.
		return true;
	}

    public void removeFromBlackList(final List<String> list, final RemoveBlackListListener listener) {
		// Only the first id goes into the URL, while the TIM call below receives the whole list.
		// An empty list throws at list.get(0).
		String endPoint = new StringBuilder(HttpConstants.BLACKLIST_URL)
				.append("/").append(list.get(0))
				.append("?access_token=")
				.append(getSelsaNixApp().getAccessTokenInfo().getAccessToken()).toString();

		NetworkManager.getInstance().compatAsyncHttpDeleteText(
				endPoint,
				new HttpCallBack() {
					@Override public void onSuccess(String result) {
		// The TIM blacklist is changed only after the server accepts the delete.
		TIMFriendshipManager.getInstance().delBlackList(list, new TIMValueCallBack<List<TIMFriendResult>>() {
			@Override
			public void onError(int code, String desc) {
				if (null != listener) {
					listener.onFailure();
				}
				dismissLoading();
				showToast(getString(R.string.remove_blacklist_failed));
			}

			@Override
			public void onSuccess(List<TIMFriendResult> timFriendResults) {
				ProfileManager.getInstance().removeFromBlackList(list);
				if (null != listener) {
					listener.onSuccess();
				}
				ProfileManager.getInstance().removeFromBlackList(list);
				dismissLoading();
				showToast(getString(R.string.remove_blacklist_succeeded));
			}
		});
					}

					// On a server failure the listener gets no callback, so the list on screen is
					// left as it is.
					@Override public void onFailure(int errorNo, String strMsg) {
						dismissLoading();
						showToast(getString(R.string.remove_blacklist_failed));
					}
				});
	}

	/**
	 * Lets the caller update its own data once removal succeeds or fails on the TIM side.
	 */
	public interface RemoveBlackListListener {
		void onSuccess();
		void onFailure();
	}
}
