/*
 * Shows a list of ranked users as rows with learning hours, full name and small avatar. Each row
 * is built from the Top at the same index in the array given to the constructor. Avatars come from
 * a cached file under the app storage image folder when one exists, and otherwise are loaded from
 * their URL through ImageLoader. Tapping an avatar opens the edit screen for the signed-in user,
 * or the profile screen for anyone else.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.UserInfoActivity;
import cc.selsanix.activity.UserInfoEditActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.datacenter.model.Top;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ThreeAdapter extends BaseAdapter {

	private static final String TAG = "ThreeAdapter";
	private LayoutInflater inflater;
	private Context con;
	/**
	 * Backing array; getCount returns its length and getView indexes it directly by position.
	 */
	private Top list[];

	public class ViewHolder {
		public TextView tv;
		public TextView name;
		public ImageView top_pic;
	}


	public ThreeAdapter(Context con, Top[] list) {
		this.con=con;
		this.list=list;
		inflater = LayoutInflater.from(this.con);
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not the Top at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts as convertView so that when the try block throws, the recycled view (or null) is
		// returned instead of a half-filled row.
		View v = convertView;
		try {
			cc.selsanix.adapter.ThreeAdapter.ViewHolder holder = new cc.selsanix.adapter.ThreeAdapter.ViewHolder();
			Top top = list[position];
			// A fresh row is inflated on every call and convertView is not reused.
			v = inflater.inflate(R.layout.top_three_item, null);
			holder.tv = (TextView) v.findViewById(R.id.top_hour);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.top_pic = (ImageView) v.findViewById(R.id.top_pic);
			holder.tv.setText(top.getDay_learn_hours()+"h");
			holder.name.setText(top.getProfile().getFull_name());
			String frontPath = top.getProfile().getAvatar_small();
			// Keeps only the text after the last slash, e.g. "a/b/x.jpg" gives "x.jpg"; with no
			// slash lastIndexOf is -1, so the whole string is kept.
			frontPath = frontPath.substring(frontPath.lastIndexOf("/")
					+ 1, frontPath.length());
			
			String filePath1 = AppState.storageDir + "/image/";
			File imgFile1 = new File(filePath1 + frontPath);
			// The cached file is looked up by that bare name; on a miss, the full avatar URL is
			// handed to ImageLoader.
			if (imgFile1.exists()) {
				holder.top_pic.setImageBitmap(ImageUtil
						.loadBitmap(imgFile1));
			} else {
				ImageLoader.getInstance().displayImage(
						top.getProfile().getAvatar_small(), holder.top_pic,
						new AvatarLoadListener());
			}
			
			// The listener captures this row's user id so the click knows whose screen to open.
			holder.top_pic.setOnClickListener(new cc.selsanix.adapter.ThreeAdapter.MyOnClickListener(top.getUser_id()));
			
			v.setTag(holder);
			return v;
		} catch (Exception err) {
			Log.e(TAG, "getView", err);
		}
		return v;
	}
	class MyOnClickListener implements View.OnClickListener {
		private String userId;
		public MyOnClickListener(String userId) {
			this.userId = userId;
		}
		@Override
		public void onClick(View v) {
			// Own id opens the edit screen with no extras; any other id opens the profile screen
			// with the id in the "user_id" extra.
			if (userId.equals(AppState.currentUser.getUser_id())) {
				Intent intent = new Intent(con, UserInfoEditActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				con.startActivity(intent);
			} 
			else {
				Intent intent = new Intent(con, UserInfoActivity.class);
				intent.putExtra("user_id", userId);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				con.startActivity(intent);
			}
		}

	}
	
}
