/*
 * Shows the current user's avatar with their current and next teacher level: icon, top hourly
 * price, comment count and average score. onCreate finds the views, then requests the level data
 * for the current user. LevelInfoHandler passes the JSON reply to setViewData, which fills each
 * level section only when its key is present. The current level is also written back to
 * AppState.currentUser, which is where SparringActivity reads its level icon from.
 */
package cc.selsanix.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.net.http.client.HttpClient;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

public class SparringLevelActivity extends BaseActivity implements View.OnClickListener {

	private TextView priceLabel, avgEval, totalEval;
	private TextView nextPrice, nextAvgEval, nextTotalEval;
	private ImageView userHeadPic, nowLevelIcon, nextLevelIcon;
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	private void setLevelIcon(ImageView levelIcon, int level) {
		// Same mapping as in SparringActivity: 1 to 9 pick lv1 to lv9, and anything else keeps
		// lv0.
		int resId = R.mipmap.lv0;
		switch(level) {
		case 1:
			resId = R.mipmap.lv1;
			break;
		case 2:
			resId = R.mipmap.lv2;
			break;
		case 3:
			resId = R.mipmap.lv3;
			break;
		case 4:
			resId = R.mipmap.lv4;
			break;
		case 5:
			resId = R.mipmap.lv5;
			break;
		case 6:
			resId = R.mipmap.lv6;
			break;
		case 7:
			resId = R.mipmap.lv7;
			break;
		case 8:
			resId = R.mipmap.lv8;
			break;
		case 9:
			resId = R.mipmap.lv9;
			break;
		}
		
		levelIcon.setImageResource(resId);
	}
	
	private void setViewData(JSONObject response) {
		// One try covers both sections. A missing field such as average_score throws, leaves the
		// views already set as they are, and skips everything after it, including the next level.
		try {
			if (response.has("current_level")) {
				JSONObject current = response.getJSONObject("current_level");
				int level = current.getInt("level");
				setLevelIcon(nowLevelIcon, level);
				double topPrice = current.getDouble("top_price");
				// A top_price of 20 reads back as the double 20.0, so the label shows $20.0 in red
				// followed by a slash and the hour string.
				priceLabel.setText(Html.fromHtml("<font color='#FC4555'>$" + topPrice + "</font>/" + getString(R.string.hour)));
				int totalComment = current.getInt("comment_num");
				totalEval.setText(totalComment + "");
				double avgScore = current.getDouble("average_score");
				avgEval.setText(avgScore + "");
				// Reached only when every current-level field has parsed, so the stored level
				// matches what is shown.
				AppState.currentUser.setTeacher_level(level);
			}
			
			if (response.has("next_level")) {
				JSONObject next = response.getJSONObject("next_level");
				int level = next.getInt("level");
				this.setLevelIcon(nextLevelIcon, level);
				double topPrice = next.getDouble("top_price");
				nextPrice.setText(Html.fromHtml("<font color='#FC4555'>$" + topPrice + "</font>/" + getString(R.string.hour)));
				int totalComment = next.getInt("comment_num");
				// Shown as the dayudengyu string, then the count and a space. For example, 30
				// gives that prefix followed by "30 ".
				nextTotalEval.setText(getString(R.string.dayudengyu) + totalComment + " ");
				double avgScore = next.getDouble("average_score");
				nextAvgEval.setText(" " + avgScore + " ");
			}
		} catch (Exception e) {
			Log.e("SparringLevelActivity", "setViewData", e);
		}
	}
	
	private void loadLevelData() {
		try {
			// Any exception while building the URL, such as from a null current user, is swallowed
			// and no request is sent.
			String url = ApiUrls.TEACHER_LEVEL_URL + "/" + AppState.currentUser.getUser_id()
					+ "?access_token=" + AppState.accessToken;
			HttpClient.get(url, null, new LevelInfoHandler(this));
		} catch (Exception e) {}
	}
	
	public void initViews() {
		try {
			priceLabel = (TextView)findViewById(R.id.price_label);
			avgEval = (TextView)findViewById(R.id.avg_eval);
			totalEval = (TextView)findViewById(R.id.total_eval);
			
			nextPrice = (TextView)findViewById(R.id.next_price);
			nextAvgEval = (TextView)findViewById(R.id.next_avg_eval);
			nextTotalEval = (TextView)findViewById(R.id.next_total_eval);
			
			userHeadPic = (ImageView)this.findViewById(R.id.user_head_pic);
			nowLevelIcon = (ImageView)this.findViewById(R.id.now_level);
			nextLevelIcon = (ImageView)this.findViewById(R.id.next_icon);
			
			String avatarUrl = AppState.currentUser.getAvatar_small();
			// A local copy under appDir/image, named after the last slash of the URL, is decoded
			// directly. Otherwise the image loader downloads the URL.
			String name = avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1, avatarUrl.length());
			File fHeader = new File(AppState.appDir + "/image/" + name);
			if (fHeader.exists()) {
				Bitmap headerBmp = ImageUtil.loadBitmap(fHeader);
				userHeadPic.setImageBitmap(headerBmp);
			} else {
				ImageLoader.getInstance().displayImage(AppState.currentUser.getAvatar_small(), userHeadPic, new AvatarLoadListener());
			}
		} catch (Exception e) {
			Log.e("SparringLevelActivity", "init", e);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so initViews can find the views, and the request follows so the
		// reply has views to fill.
		setContentView(R.layout.activity_sparring_level);
		
		this.initViews();
		
		this.loadLevelData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitleText(getString(R.string.s_level));
	}

	/**
	 * Hands the teacher level reply to setViewData.
	 */
	static class LevelInfoHandler extends com.loopj.android.http.JsonHttpResponseHandler {
		private final SparringLevelActivity activity;

		LevelInfoHandler(SparringLevelActivity activity) {
			this.activity = activity;
		}

		/**
		 * Only the JSON-object success is handled. On any other outcome the labels keep whatever
		 * they already show.
		 */
		@Override
		public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
			activity.setViewData(response);
		}
	}
}
