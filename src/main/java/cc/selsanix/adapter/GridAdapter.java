/*
 * Backs an album grid from the shared static list AlbumHolder.albums, adding one trailing add cell
 * when editing is allowed. Editing is off only when the adapter is built with a UserInfoActivity
 * context. getItem returns null and getItemId returns 0, so callers look albums up in
 * AlbumHolder.albums by position.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.UserInfoActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.datacenter.model.UserAlbum;
import cc.selsanix.utils.AlbumHolder;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class GridAdapter extends BaseAdapter {
	private static final String TAG = "GridAdapter";
	private LayoutInflater inflater;
	private int selectedPosition = -1;
	private boolean shape;
	private boolean isEdit = true;
	private Context context;

	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public class ViewHolder {
		public ImageView image;
		public TextView textView;
		public int id;
	}

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;

		// viewing another user's album: no "add" cell
		if (context instanceof UserInfoActivity) {
			isEdit = false;
		}

	}

	@Override
	public int getCount() {
		// With 3 albums in edit mode, the count is 4 and position 3 is the add cell; otherwise it
		// is 3.
		if (isEdit) {
			return AlbumHolder.albums.size() + 1;
		} else {
			return AlbumHolder.albums.size();
		}

	}

	@Override
	public Object getItem(int item) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(TAG, " getView position = " + position);
		try {

			// gd stays null for the add cell, so that cell is rebuilt on every call.
			UserAlbum gd = null;
			if (position < AlbumHolder.albums.size()) {
				gd = AlbumHolder.albums.get(position);
			}
			ViewHolder holder = null;
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled view is kept only when its holder already shows the same album id.
			if (holder == null || gd == null || gd.getId() != holder.id) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.textView = (TextView) convertView.findViewById(R.id.add_image);
				convertView.setTag(holder);

				// The add cell hides its image. Its add text is also hidden at position 8, that
				// is, when the list already holds 8 albums.
				if (position == AlbumHolder.albums.size()) {
					holder.image.setVisibility(View.GONE);

					if (position == 8) {
						holder.textView.setVisibility(View.GONE);
					} else {
						holder.textView.setVisibility(View.VISIBLE);
					}

				} else if (position < AlbumHolder.albums.size()) {
					holder.id = gd.getId();
					// The text after the last slash of the small photo URL names the cache file.
					// An existing file is decoded directly; otherwise ImageLoader fetches the
					// photo.
					String _u = gd.getPhoto_small().substring(gd.getPhoto_small().lastIndexOf("/") + 1, gd.getPhoto_small().length());
					File _f = new File(AppState.cachePath + "/image/" + _u);
					if (_f.exists()) {
						holder.image.setImageBitmap(ImageUtil.loadBitmap(_f));
					} else {
						ImageLoader.getInstance().displayImage(gd.getPhoto_small(), holder.image, new AvatarLoadListener());
					}
				}

			}

		} catch (Exception e) {
			Log.i(TAG, " getView" + e);
		}

		return convertView;
	}
}
