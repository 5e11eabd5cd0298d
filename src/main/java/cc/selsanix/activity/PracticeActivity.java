/*
 * Shows the current user's learning progress: level labels and a progress bar filled from a level
 * request, the count or name of the user's type 1 languages, the user's avatar and a short list of
 * practice records. onCreate binds the views, sets up the list and avatar, then sends two
 * requests. loadLevel's LevelCallback passes the JSON reply to applyLevelInfo, and loadRecords
 * hands this activity to a RecordsCallback. remainingHours, derived from the level reply, is what
 * the info icon later shows.
 */
package cc.selsanix.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.PracticeRecordAdpter;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.net.http.client.HttpClient;
import cc.selsanix.net.callback.RecordsCallback;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;
import cc.selsanix.utils.FileReadUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PracticeActivity extends BaseActivity implements View.OnClickListener {
    private TextView langCountText;
    private TextView nowLevelText;
    private TextView nextLevelText;
    private ProgressBar levelProgress;

    private ImageView userHeadPic;
    private ImageView infoIcon;

    private ListView recordList;
    private PracticeRecordAdpter recordAdapter;
    /**
     * Owned here and shared with the adapter; setRecords refills it in place so the adapter keeps
     * seeing the same list.
     */
    private List<OrderTraining> records = new ArrayList<OrderTraining>();
    /**
     * Hours still needed for the next level; stays 0 until a reply with next_level arrives.
     */
    private double remainingHours = 0;

    /**
     * Each block runs only if its key is present. Hours start from the cached user value and are
     * replaced by learn_hours from the reply, which is also written back truncated to int. For
     * example, total_time 10 and learn_hours 7.5 give remainingHours 2.5, progress max 10 and
     * progress 7. A JSON error is logged and skips the remaining updates, but earlier ones stay
     * applied.
     */
    private void applyLevelInfo(JSONObject levelInfo) {

        try {
            double nowLearnHours = AppState.currentUser.getLearn_hours();
            if (levelInfo.has("current_level")) {
                JSONObject currentLevel = levelInfo.getJSONObject("current_level");
                nowLevelText.setText("LV" + currentLevel.getInt("level"));
            }
            if (levelInfo.has("learn_hours")) {
                nowLearnHours = levelInfo.getDouble("learn_hours");
                AppState.currentUser.setLearn_hours((int) nowLearnHours);

            }

            if (levelInfo.has("next_level")) {
                JSONObject nextLevel = levelInfo.getJSONObject("next_level");
                remainingHours = nextLevel.getDouble("total_time") - nowLearnHours;
                nextLevelText.setText("LV" + nextLevel.getInt("level"));
                levelProgress.setMax((int) nextLevel.getDouble("total_time"));
            }

            levelProgress.setProgress((int) nowLearnHours);
        } catch (Exception e) {
            Log.e("PracticeActivity", "setViewData", e);
        }

    }

    private void loadLevel() {

        // The level is requested with the current user's id as a path segment.
        String url = ApiUrls.LEVEL_URL + "/" + AppState.currentUser.getUser_id() + "?access_token=" + AppState.accessToken;
        HttpClient.get(url, null, new LevelCallback(this));
    }

    private void loadRecords() {
        RecordsCallback recordsCallback = new RecordsCallback(this);
        // direction=1 and limit=3 ask for at most three records.
        String url = ApiUrls.RECORDS_URL + "?access_token=" + AppState.accessToken +
                "&direction=1&limit=3";

        HttpClient.get(url, null, recordsCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_practice);

        langCountText = (TextView) findViewById(R.id.lang_count);
        recordList = (ListView) findViewById(R.id.record_list);
        nowLevelText = (TextView) findViewById(R.id.now_level);
        nextLevelText = (TextView) findViewById(R.id.next_level);

        userHeadPic = (ImageView) findViewById(R.id.user_head_pic);
        infoIcon = (ImageView) findViewById(R.id.info_icon);
        levelProgress = (ProgressBar) findViewById(R.id.progress);

        infoIcon.setOnClickListener(this);
        // Views are bound before initRecordList uses them, and both requests go out last, once the
        // screen is ready for their replies.
        initRecordList();
        showLanguageCount();
        loadLevel();
        loadRecords();
    }

    /**
     * Copies the given items into the shared list, replacing the old ones, then redraws the list.
     */
    public void setRecords(List<OrderTraining> records) {

        this.records.clear();
        this.records.addAll(records);
        recordAdapter.notifyDataSetChanged();
    }

    public void initRecordList() {
        recordAdapter = new PracticeRecordAdpter(PracticeActivity.this, records, 1);
        recordList.setAdapter(recordAdapter);
        recordList.setOnItemClickListener(new OrderItemClickListener());

        // 显示这个用户的头像
        String imgUrl = AppState.currentUser.getAvatar_small();
        // The file name is everything after the last slash, so .../img/a1.jpg becomes a1.jpg under
        // cacheDir/image; a cached file is decoded locally, otherwise the loader downloads the
        // URL.
        String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
        File file = new File(AppState.cacheDir + "/image/" + fileName);
        if (file.exists()) {
            Bitmap bitmap = ImageUtil.loadBitmap(file);
            userHeadPic.setImageBitmap(bitmap);
        } else {
            ImageLoader.getInstance().displayImage(AppState.currentUser.getAvatar_small(), userHeadPic, new AvatarLoadListener());
        }
    }

    /**
     * Counts languages of type 1 and keeps the English name of the last one seen. With more than
     * one, the lang_count string shows the number; with exactly one, its full name is looked up by
     * that English name. A count of zero also takes the lookup branch, with the initial name.
     */
    public void showLanguageCount() {
        List<LanguageInfo> userLanguages = AppState.currentUser.getUser_language();

        String languageEN = "";
        int count = 0;
        for (LanguageInfo info : userLanguages) {
            if (info.getType() == 1) {
                languageEN = info.getEn_name();
                count++;
            }
        }

        if (count > 1) {
            String language = String.format(getString(R.string.lang_count), count);
            langCountText.setText(language);
        } else {
            langCountText.setText(FileReadUtil.getLanguageInfo(this, languageEN).getFullName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_icon:

                // Two decimals, so 2.5 remaining hours appears as 2.50 in the learning_level_tip
                // text.
                DecimalFormat df = new DecimalFormat("0.00");
                String remaining = df.format(remainingHours);
                String content = String.format(getString(R.string.learning_level_tip), remaining);
                showAlert(getString(R.string.alert_dialog_title), content);
                break;
            case R.id.albumLinear:
                openActivity(PracticeLangActivity.class);
                break;
            case R.id.record:
                openActivity(PracticeRecordActivity.class);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getString(R.string.practice_activity));
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitleText(getString(R.string.practice_title));
        MobclickAgent.onPageStart(getString(R.string.practice_activity));
    }

    /**
     * Opens OrderInfoActivity with the tapped record, read back from the adapter, as the ORDER
     * extra.
     */
    class OrderItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            OrderTraining order = (OrderTraining) adapterView.getAdapter().getItem(position);
            openActivity(OrderInfoActivity.class, "ORDER", order);
        }

    }

    /**
     * Hands the learning level reply to applyLevelInfo.
     */
    static class LevelCallback extends com.loopj.android.http.JsonHttpResponseHandler {
        private final PracticeActivity activity;

        LevelCallback(PracticeActivity activity) {
            this.activity = activity;
        }

        /**
         * Only the JSON-object success form is overridden, so failures and other reply shapes
         * leave the level views as they were.
         */
        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
            activity.applyLevelInfo(response);
        }
    }
}
