/*
 * Teacher-side sparring screen. It shows the current user's avatar and level icon, recent training
 * orders, and the user's level-5 languages, and lets the user set an hourly unit price for each
 * language. Orders are requested once in onCreate with direction=2 and limit=3. Unless skipInit is
 * set, the user's languages are requested again on every resume, and loadLanguages rebuilds the
 * shown list from the local language database. Tapping a language stores it in selectedLanguage
 * and opens the price dialog, fetching and caching the price list first if needed. The chosen
 * price is sent to the server, and saveUnitPrice writes it to that language and its database row.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.PracticeRecordAdpter;
import cc.selsanix.adapter.SparringLangAdpter;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.component.SelectSparringPriceDialog;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.net.http.client.HttpClient;
import cc.selsanix.net.callback.LoadLangsCallback;
import cc.selsanix.net.callback.RecordsCallback;
import cc.selsanix.net.handler.UpdatePriceHandler;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.SharedPreferencesUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.entity.StringEntity;

public class SparringActivity extends BaseActivity 
implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SelectSparringPriceDialog.SelectPriceListener {

	private ListView recordList;
	private CircleImageView userHeadPic;
	private ImageView levelIcon;
	private ListView sparringLangList;
	private RelativeLayout autoRelative;
	private Switch autoSwitch;
	private TextView matchingLabel;
	
	private PracticeRecordAdpter recordAdapter;
	/**
	 * Both adapters are created in initViews over the orderList and langList objects below, so
	 * refills must change those lists in place. Until initViews runs they are null, which
	 * loadLanguages checks for.
	 */
	SparringLangAdpter sparringLangAdapter;
	private List<LanguageInfo> langList = new ArrayList<>();
	private List<OrderTraining> orderList = new ArrayList<>();
	
	/**
	 * Set when a language row is tapped. OnSelectPrice sends nothing while it is null, and
	 * saveUnitPrice writes into it.
	 */
	LanguageInfo selectedLanguage = null;
	SelectSparringPriceDialog priceDialog = null;
	/**
	 * Last price picked in the dialog. It is kept even when no language is selected, and
	 * saveUnitPrice reads it later.
	 */
	private float price = 0;
	/**
	 * Null until the price list has been fetched once. After that, showPriceDialog reuses it
	 * without another request.
	 */
	float []prices;
	
	class OrderItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the list's own adapter at the tapped position and is passed on
			// as the ORDER extra.
			OrderTraining order = (OrderTraining)parent.getAdapter().getItem(position);
			openActivityWithExtra(OrderInfoActivity.class, "ORDER", order);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.record:
			Intent itt = new Intent(this, PracticeRecordActivity.class);
			// The 2 matches the direction=2 used by loadRecords. FLAG_ACTIVITY_CLEAR_TOP closes
			// any activities above an existing PracticeRecordActivity in the task instead of
			// stacking a new one.
			itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			itt.putExtra("direction", 2);
			this.startActivity(itt);
			break;
		case R.id.albumLinear:
			openActivity(PracticeLangActivity.class);
			break;
		case R.id.level_rela:
			openActivity(SparringLevelActivity.class);
			break;
		}
	}
	
	private void loadRecords() {
		RecordsCallback cb = new RecordsCallback(this);
		String url = ApiUrls.TRAINING_ORDERS_URL + "?access_token=" + AppState.accessToken 
				+ "&direction=2&limit=3";
		HttpClient.get(url, null, cb);
	}
	
	private void updateLevelIcon() {
		
		// Levels 1 to 9 pick lv1 to lv9. Any other value, such as 0 or 12, keeps lv0.
		int resId = R.mipmap.lv0;
		switch(AppState.currentUser.getTeacher_level()) {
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
	
	final void showPriceDialog() {
		// First tap: prices is null, so a waiting dialog is shown and the list is requested.
		// PriceListHandler then fills prices and calls this method again, which now takes this
		// branch.
		if (prices != null) {
			priceDialog = new SelectSparringPriceDialog();
			priceDialog.setSelectPriceListener(this);
			priceDialog.setPrices(prices);
			priceDialog.show(getSupportFragmentManager(), "SelectSparringPriceDialog");
		} else {
			this.showWaiting("");
			String url = ApiUrls.PRICE_URL + "?access_token=" + AppState.accessToken;
			HttpClient.get(url, null, new PriceListHandler(this));
		}
	}
	
	private void loadTrainingOrders() {
		// Requests the current user's language list, passing the user id both to LoadLangsCallback
		// and in the query.
		LoadLangsCallback cb = new LoadLangsCallback(this, AppState.currentUser.getUser_id());
		String url = ApiUrls.USER_LANGUAGES_URL + "?access_token=" + AppState.accessToken
				+ "&user_id=" + AppState.currentUser.getUser_id();
		
		HttpClient.get(url, null, cb);
	}
	
	@Override
	public void OnSelectPrice(float price) {
		// The price is stored before the null check, so it is kept for saveUnitPrice even when no
		// language is selected.
		try {
			this.price = price;
			if (selectedLanguage != null) {
				showWaiting(getString(R.string.waiting_msg));
				UpdatePriceHandler cb = new UpdatePriceHandler(this);
				String url = ApiUrls.PRICE_URL + "/" + selectedLanguage.getLanguage_id() 
						+ "?access_token=" + AppState.accessToken;
				// A price of 15.5 gives the body {"unit_price": 15.5}, using the float's own
				// string form. Any exception thrown here is caught below and ignored.
				StringEntity reqData = new StringEntity("{\"unit_price\": " + price + "}");
				Log.i("SparringActivity", "acceptLearnRequest url " + ApiUrls.PRICE_URL + "/" + selectedLanguage.getLanguage_id());
				HttpClient.sendEntity(this, url, reqData, "application/json", cb);
			}
		} catch (Exception e) {}
		
	}

	protected void onCreate(Bundle savedInstanceState) {        
        // Set before super.onCreate so the base class already sees it there. If skipInit is true
        // afterwards, no layout, views or listeners are set up, and onResume skips its work too.
        isTeacher = true;
		super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
		setContentView(R.layout.activity_sparring);
		
		recordList = (ListView)this.findViewById(R.id.record_list);
		userHeadPic = (CircleImageView)this.findViewById(R.id.user_head_pic);
		levelIcon = (ImageView)this.findViewById(R.id.s_level_icon);
		sparringLangList = (ListView)this.findViewById(R.id.sparring_lang_list);
		autoRelative = (RelativeLayout)findViewById(R.id.auto_relative);
		autoSwitch = (Switch)findViewById(R.id.auto_switch);
		matchingLabel = (TextView)findViewById(R.id.matching_label);
		
		autoSwitch.setOnCheckedChangeListener(this);
		
		// initViews needs the views found above, and records are requested only after the adapters
		// exist.
		this.initViews();
		this.loadRecords();
	}
	
	public void initViews() {
		try {
			// 练口语订单
			recordAdapter = new PracticeRecordAdpter(this, orderList, 2);
			
			sparringLangAdapter = new SparringLangAdpter(this, langList);
			
			sparringLangList.setAdapter(sparringLangAdapter);
			sparringLangList.setOnItemClickListener(new SparringLangItemClickListener(this));
			
			recordList.setAdapter(recordAdapter);
			
			recordList.setOnItemClickListener(new OrderItemClickListener());
			
			String avatarUrl = AppState.currentUser.getAvatar_small();
			// The file name is the part after the last slash, so .../avatar/x.png gives x.png,
			// which is looked up under appDir/image. With no slash, lastIndexOf returns -1 and the
			// whole URL is used.
			String name = avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1, avatarUrl.length());
			File fHeader = new File(AppState.appDir + "/image/" + name);
			if (fHeader.exists()) {
				Bitmap headerBmp = ImageUtil.loadBitmap(fHeader);
				userHeadPic.setImageBitmap(headerBmp);
			} else {
				ImageLoader.getInstance().displayImage(AppState.currentUser.getAvatar_small(), userHeadPic, new AvatarLoadListener());
			}
			
			this.updateLevelIcon();
		} catch (Exception e) {
			Log.e("SparringActivity", "init", e);
		}
	}
	
	
	/**
	 * 订单处理完成后用于更新UI
	 */
	public void setOrders(List<OrderTraining> orders) {
		// Cleared and refilled in place because the adapter holds this same list object.
		orderList.clear();
		orderList.addAll(orders);
		this.recordAdapter.notifyDataSetChanged();

	}
	
	public void loadLanguages() {
		langList.clear();
		List<LanguageInfo> list = AppState.languageDb.getLanguages(AppState.currentUser.getUser_id());
		for (LanguageInfo info : list) {
			// Only languages at level 5 are listed. Each gets its full name from FileReadUtil,
			// looked up by its English name.
			if (info.getLevel() == 5) {
				LanguageInfo langInfo = FileReadUtil.getLanguageInfo(this, info.getEn_name());
				info.setFullName(langInfo.getFullName());
				langList.add(info);
			}
		}
		// Before initViews has run, a call only fills langList.
		if (this.sparringLangAdapter != null) {
			this.sparringLangAdapter.notifyDataSetChanged();
		}
	}
	
	public void saveUnitPrice() {
		try {
			// The price is stored as text, so 15.5 becomes "15.5". If selectedLanguage is null,
			// the exception is caught and nothing is saved.
			selectedLanguage.setUnit_price("" + this.price);
			
			LanguageInfo dbLangInfo = AppState.languageDb.getLanguage(AppState.currentUser.getUser_id(), selectedLanguage.getLanguage_id());
			
			// Only an existing database row for this user and language is updated and saved.
			if (dbLangInfo != null) {
				dbLangInfo.setUnit_price("" + this.price);
				
				AppState.languageDb.getLanguage(dbLangInfo.getUser_id(), dbLangInfo.getLanguage_id());
				AppState.languageDb.saveLanguage(dbLangInfo);
			}
			
			sparringLangAdapter.notifyDataSetChanged();
		} catch (Exception e) {}
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (!skipInit) {
    		setTitleText(getString(R.string.sparring_money));
    		this.loadTrainingOrders();
        }
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked stores "0" and unchecked stores "1" under a per-user key. For user 42, checking
		// writes "0" to auto_flag42.
		if (isChecked) {
			String name = "auto_flag" + AppState.currentUser.getUser_id();
			SharedPreferencesUtil.putString(this, name, "0");
		} else {
			String name = "auto_flag" + AppState.currentUser.getUser_id();
			SharedPreferencesUtil.putString(this, name, "1");
		}
	}

	/**
	 * Tapping a listed language selects it and opens the price choice for it.
	 */
	class SparringLangItemClickListener implements AdapterView.OnItemClickListener {
		SparringLangItemClickListener(SparringActivity activity) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or past langList.size() are ignored, so a tap never indexes past the
			// list.
			if (position < langList.size()) {
				selectedLanguage = langList.get(position);
				showPriceDialog();
			}
		}
	}

	/**
	 * Fills prices from the price list (a JSON array of numbers) and then opens the price dialog.
	 */
	static class PriceListHandler extends com.loopj.android.http.JsonHttpResponseHandler {
		private final SparringActivity activity;

		PriceListHandler(SparringActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONArray response) {
			activity.dismissLoadingDialog();
			// Each entry is read with optDouble and a fallback of 0, so [10, "x", 12.5] becomes
			// {10.0, 0.0, 12.5}. An empty array gives an empty but non-null array, which is still
			// cached.
			float[] prices = new float[response.length()];
			for (int i = 0; i < prices.length; i++) {
				prices[i] = (float) response.optDouble(i, 0);
			}
			activity.prices = prices;
			// prices is now non-null, so this call opens the dialog instead of requesting again.
			activity.showPriceDialog();
		}

		@Override
		public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
			// On either failure only the waiting dialog is closed. prices stays null, so the next
			// language tap requests again.
			activity.dismissLoadingDialog();
		}

		@Override
		public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
			activity.dismissLoadingDialog();
		}
	}
}
