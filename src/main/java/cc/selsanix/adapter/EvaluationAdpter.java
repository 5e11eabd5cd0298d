/*
 * Feeds a list of Evaluate records into list rows showing the other party's name and avatar, the
 * record's age, a score icon and label, a language name and the comment. For each built row,
 * getView picks the teacher profile if present, otherwise the student one, and stores that choice
 * in the shared type field. setEval then reads that field to choose between the eval_t_* and
 * eval_s_* strings. Avatars load from the local image cache when the file exists, otherwise
 * through ImageLoader; any exception is logged and the view built so far is returned.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.AppState;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.StringUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluationAdpter extends BaseAdapter {
	private static final String TAG = "EvaluationAdpter";
	private Context context;// 运行上下文
	private List<Evaluate> data = new ArrayList<Evaluate>();
	private LayoutInflater inflater; // 视图容器
	/**
	 * Maps a position to the row view last built for it; getView drops the recycled view's entry
	 * before storing the new one.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	/**
	 * Starts as the constructor's value, but getView overwrites it for every row it builds.
	 */
	private int type = 1; // 1 对老师的 2 对学生的
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private AssetManager assetManager = null;

	public EvaluationAdpter(Context context, List<Evaluate> objects, int _type) {
		this.context = context;
		data = objects;
		inflater = LayoutInflater.from(this.context);
		assetManager = context.getAssets();
		type = _type;

	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Evaluate getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).getId();
	}

	/**
	 * Treats time as a duration in milliseconds. Over two days gives whole days, over one day
	 * gives yesterday, over one hour gives whole hours, over one minute gives whole minutes, and
	 * anything else, including zero or negative, shows 1 minute. For example, 259,200,000 gives 3
	 * days and 5,400,000 gives 1 hour, since the division truncates.
	 */
	private void setDay(TextView text, long time) {
		try {
			long _s = time / 1000 / 60 / 60 / 24;
			// Two days is 172,800,000, so these int products stay below Integer.MAX_VALUE and
			// cannot overflow.
			if (time > 1000 * 60 * 60 * 24 * 2) {
				text.setText(_s + context.getString(R.string.day_q));
			} else if (time > 1000 * 60 * 60 * 24 * 1
					&& time <= 1000 * 60 * 60 * 24 * 2) {
				text.setText(context.getString(R.string.yesterday));
			} else if (time > 1000 * 60 * 60 && time <= 1000 * 60 * 60 * 24) {
				text.setText(time / 1000 / 60 / 60 + context.getString(R.string.hour_q));
			} else if (time > 1000 * 60 && time <= 1000 * 60 * 60) {
				text.setText(time / 1000 / 60 + context.getString(R.string.minute_q));
			} else {
				text.setText("1" + context.getString(R.string.minute_q));
			}
		} catch (Exception e) {
			Log.e(TAG, "setDay", e);
		}

	}

	/**
	 * The score parameter shadows the field, so this.type is the side set by getView. Scores of 4
	 * and up get ev_star and all others ev_star_dark; only scores 1 to 5 set a label.
	 */
	private void setEval(ImageView image, TextView text, int type) {
		if (type > 3) {
			image.setImageResource(R.mipmap.ev_star);
		} else {
			image.setImageResource(R.mipmap.ev_star_dark);
		}

		switch (type) {
		case 1:
			if (1 == this.type) {
				text.setText(context.getString(R.string.eval_t_1));
			} else {
				text.setText(context.getString(R.string.eval_s_1));
			}
			break;
		case 2:
			if (1 == this.type) {
				text.setText(context.getString(R.string.eval_t_2));
			} else {
				text.setText(context.getString(R.string.eval_s_2));
			}
			break;
		case 3:
			if (1 == this.type) {
				text.setText(context.getString(R.string.eval_t_3));
			} else {
				text.setText(context.getString(R.string.eval_s_3));
			}
			break;

		case 4:
			if (1 == this.type) {
				text.setText(context.getString(R.string.eval_t_4));
			} else {
				text.setText(context.getString(R.string.eval_s_4));
			}
			break;
		case 5:
			if (1 == this.type) {
				text.setText(context.getString(R.string.eval_t_5));
			} else {
				text.setText(context.getString(R.string.eval_s_5));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * An id that FileReadUtil cannot resolve leaves the label as inflated.
	 */
	private void setLang(TextView tv, String lang_id) {
		LanguageInfo l = FileReadUtil.getLanguageInfo(context, lang_id);
		if (l != null) {
			tv.setText(l.getFullName());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ListItemView mBase = null;
			// A recycled view is returned untouched only when its tag holds a ListItemView filled
			// for the same evaluation id; otherwise a new row is inflated.
			if (convertView != null && convertView.getTag() != null) {
				mBase = (ListItemView) convertView.getTag();
			}
			Evaluate itemData = getItem(position);

			if (mBase == null || itemData.getId() != mBase.id) {
				mBase = new ListItemView();
				// This must run before setEval below, since that method reads the type chosen
				// here.
				User _user = itemData.getProfile_for_teacher();
				Log.i(TAG, "position = " + position + " Evaluate id =" + itemData);
				if (_user != null) {
					type = 1;
				} else {
					_user = itemData.getProfile_for_student();
					type = 2;
				}

				// Removes one entry whose value is the recycled view, so that view is not kept
				// under its old position.
				lmap.values().remove(convertView);
				convertView = inflater.inflate(R.layout.user_evaluation_item, null);
				mBase.name = (TextView) convertView.findViewById(R.id.user_name);
				mBase.time = (TextView) convertView.findViewById(R.id.time);
				mBase.eval_label = (TextView) convertView.findViewById(R.id.eval_label);
				mBase.lang_label = (TextView) convertView.findViewById(R.id.lang_label);
				mBase.content = (TextView) convertView.findViewById(R.id.content);
				mBase.head_pic = (CircleImageView) convertView.findViewById(R.id.user_head_pic);
				mBase.eval_icon = (ImageView) convertView.findViewById(R.id.eval_icon);
				mBase.id = itemData.getId();
				lmap.put(position, convertView);
				mBase.name.setText(_user.getFull_name());
				setDay(mBase.time, itemData.getMillisecond());
				setEval(mBase.eval_icon, mBase.eval_label, itemData.getScore());
				setLang(mBase.lang_label, itemData.getLanguage_id());
				if (!StringUtil.isEmpty(itemData.getComment())) {
					mBase.content.setText(itemData.getComment());
				}
				// The cache file name is the text after the last slash, so a path ending
				// a/b/face.jpg gives face.jpg; with no slash, lastIndexOf gives -1 and the whole
				// string is used.
				String _u = _user.getAvatar_small().substring(_user.getAvatar_small().lastIndexOf("/") + 1,
						_user.getAvatar_small().length());
				File _f = new File(AppState.cachePath + "/image/" + _u);
				if (_f.exists()) {
					mBase.head_pic.setImageBitmap(ImageUtil.loadBitmap(_f));
				} else {
					ImageLoader.getInstance().displayImage(_user.getAvatar_small(), mBase.head_pic, new AvatarLoadListener());
				}

			}

		} catch (Exception e) {
			Log.e(TAG, "getView", e);
		}
		return convertView;

	}

	/**
	 * Holds the row's widgets and the evaluation id they were filled for, which getView compares
	 * before keeping a recycled view.
	 */
	public final class ListItemView {

		public CircleImageView head_pic; // 头像
		public TextView content;
		public ImageView eval_icon;
		public TextView eval_label;

		public TextView name;

		public TextView time;
		public TextView lang_label;

		public int id;
	}

}
