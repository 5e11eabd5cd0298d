/*
 * Feeds a list of Friend records into list rows showing name, a two-colour language line, a
 * country flag and an avatar. A record whose friend id is the literal "selsanix" is drawn as the
 * app itself. Any other record needs its User, taken from the record or else from
 * AppState.userStore and stored back onto the record. Recycled views are kept unchanged when their
 * tag holder carries the same record id; otherwise a new row is inflated and tagged, and any
 * exception is logged before returning the view built so far.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.AppState;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.Friend;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;
import cc.selsanix.utils.FileReadUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FriendAdpter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<Friend> data = new ArrayList<Friend>();
	private LayoutInflater inflater; // 视图容器
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private AssetManager assetManager = null;

	public FriendAdpter(Context context, List<Friend> objects) {
		this.context = context;
		data = objects;
		inflater = LayoutInflater.from(this.context);
		assetManager = context.getAssets();

	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Friend getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ListItemView mBase = null;
			if (convertView != null && convertView.getTag() != null) {
				mBase = (ListItemView) convertView.getTag();
			}
			Friend itemData = getItem(position);

			// A view with no tag, or with another record's holder, is replaced by a freshly
			// inflated row.
			if (mBase == null || itemData.getId() != mBase.id) {
				mBase = new ListItemView();
				Log.i("FriendAdpter", "position = " + position + " Broadcast id =" + itemData.getId());
				convertView = inflater.inflate(R.layout.user_friend_item, null);
				mBase.name = (TextView) convertView.findViewById(R.id.user_name);
				mBase.lang = (TextView) convertView.findViewById(R.id.user_lang);
				mBase.head_pic = (CircleImageView) convertView.findViewById(R.id.user_head_pic);
				mBase.country_pic = (CircleImageView) convertView.findViewById(R.id.user_country_pic);
				mBase.id = itemData.getId();
				lmap.put(position, convertView);
				// Tagging lets a later call for the same record return this view without
				// rebuilding it.
				convertView.setTag(mBase);
				// The "selsanix" entry stands for the app itself: app name, cached logo, no flag,
				// and the icon_v badge shown.
				if ("selsanix".equals(itemData.getFriendId())) {
					mBase.name.setText(context.getString(R.string.app_name));
					File _f = new File(AppState.cachePath + "/logo.png");
					mBase.country_pic.setVisibility(View.GONE);
					mBase.head_pic.setImageBitmap(ImageUtil.loadBitmap(_f));
					convertView.findViewById(R.id.icon_v).setVisibility(View.VISIBLE);
				} else {
					// A user found in the store is cached on the Friend, so later calls skip the
					// lookup. If none is found, the row keeps its layout defaults.
					if (itemData.getFriendInfo() == null) {
						User user = AppState.userStore.getUser(itemData.getFriendId());
						if (user != null) {
							itemData.setFriendInfo(user);
						}
					}
					if (itemData.getFriendInfo() != null) {
						mBase.name.setText(itemData.getFriendInfo().getFull_name());
						// Mother-tongue names go in blue, each followed by a comma, then
						// second-language names go in grey with the last comma trimmed. Mother
						// name A and second names B and C give A, in blue then B,C in grey; ids
						// with no LanguageInfo are skipped.
						String _mo = "<font color='#007ED5'>";
						if (itemData.getFriendInfo().getMother_langs() != null) {
							for (String _temp : itemData.getFriendInfo().getMother_langs()) {
								LanguageInfo l = FileReadUtil.getLanguageInfo(context, _temp);
								if (l != null) {
									_mo += l.getFullName() + ",";
								}
							}
						}
						_mo += "</font>";

						String _sec = "";

						if (itemData.getFriendInfo().getSecond_langs() != null) {
							for (String _temp : itemData.getFriendInfo().getSecond_langs()) {
								LanguageInfo l = FileReadUtil.getLanguageInfo(context, _temp);
								if (l != null) {
									_sec += l.getFullName() + ",";
								}
							}
						}

						// With no second languages the string is empty, and substring(0, -1) would
						// throw.
						if (_sec.length() > 0) {
							_sec = _sec.substring(0, _sec.length() - 1);
						}
						Log.i("FriendAdpter", "useID = " + itemData.getFriendInfo().getUser_id() + " mother = " + _mo + " second =" + _sec);
						mBase.lang.setText(Html.fromHtml(_mo + "<font color='#777777'>" + _sec + "</font>"));

						InputStream _is = null;
						try {
							// Flags are assets named pic/<country>.png; Locale.ROOT keeps the
							// lower-casing independent of the device language. A null country or a
							// missing asset ends in the empty catch below.
							_is = assetManager.open("pic/" + itemData.getFriendInfo().getCountry().toLowerCase(Locale.ROOT) + ".png");
							Bitmap _bit = BitmapFactory.decodeStream(_is);
							mBase.country_pic.setImageBitmap(_bit);
						} catch (Exception e) {
							// missing flag asset: leave the country picture empty
						} finally {
							// The stream is closed whether decoding succeeded or not, and close
							// failures are ignored.
							try {
								if (_is != null) {
									_is.close();
								}
							} catch (Exception e) {
							}
						}

						// The text after the last slash of the avatar URL names the cache file. An
						// existing file is decoded directly; otherwise ImageLoader fetches the
						// URL.
						String _u = itemData.getFriendInfo().getAvatar_small()
								.substring(itemData.getFriendInfo().getAvatar_small().lastIndexOf("/") + 1, itemData.getFriendInfo().getAvatar_small().length());
						File _f = new File(AppState.cachePath + "/image/" + _u);
						if (_f.exists()) {
							mBase.head_pic.setImageBitmap(ImageUtil.loadBitmap(_f));
						} else {
							ImageLoader.getInstance().displayImage(itemData.getFriendInfo().getAvatar_small(), mBase.head_pic, new AvatarLoadListener());
						}
					}

				}

			}

		} catch (Exception e) {
			Log.e("FriendAdpter", "getView ", e);
		}
		return convertView;

	}

	/**
	 * Row widgets plus the record id that getView checks before reusing a recycled view.
	 */
	public final class ListItemView {

		public CircleImageView head_pic; // 头像
		public CircleImageView country_pic; // 国旗

		public TextView name;

		public TextView lang;

		public int id;
	}

}
