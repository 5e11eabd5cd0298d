/*
 * Runs the partner-matching screen. requestMatch asks the server for a match while the view moves
 * between four states held in state: 0 searching, 1 waiting in a queue, 2 matched, 3 failed.
 * showWaiting, showMatched and showFailed are the public ways to reach states 1 to 3, and a
 * matched partner can also arrive by a local broadcast. While matchingRunning is true,
 * MatchingThread posts a tick every 50 ms to MatchingHandler on the main thread, which steps
 * loadingImage through loadingFrames. Leaving or cancelling goes through an AlertDialog whose
 * buttons call back into cancel and confirm.
 */
package cc.selsanix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.component.AlertDialog;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.net.http.client.HttpClient;
import cc.selsanix.net.callback.CancelMatchCallback;
import cc.selsanix.net.callback.MatchingCallback;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class MatchingActivity extends BaseActivity implements View.OnClickListener, AlertDialog.AlertDialogListener
{
    private TextView backButton;
    private TextView topLabel;
    private TextView timeLabel;
    private TextView timeText;
    private TextView stateLabel;
    private TextView resText;
    private TextView cancelText;
    private TextView watingText;
    private TextView startImText;
    private TextView tipText;

    ImageView loadingImage;
    private ImageView backImage;
    private ImageView userHeadPic;
    private ImageView userCountryPic;

    private LinearLayout watingLayout;
    private LinearLayout cancelLayout;
    private LinearLayout imMatchingLayout;
    private LinearLayout resMatchingLayout;

    private User matchedUser;
    private int waitNum;

    /**
     * Read by refreshState and onClick; refreshState draws only states 0 to 2, and showFailed
     * draws state 3 itself.
     */
    private int state = 0;
    /**
     * Sent as the action query value and compared with the action of incoming broadcasts; defaults
     * to 1, and only action 1 can add a language filter.
     */
    private int action = 1;
    /**
     * -1 means no language_id is sent.
     */
    private int languageId;

    int[] loadingFrames;
    /**
     * Read by MatchingThread on its own thread and by MatchingHandler; setting it false ends the
     * animation loop and makes queued ticks be ignored.
     */
    boolean matchingRunning = false;
    int retryCount = 0;
    /**
     * True when the screen opened in state 1, which relabels the waiting button.
     */
    private boolean continueMatching = false;
    /**
     * Records which control opened the cancel dialog: 1 for the back controls, 0 for the cancel
     * text; cancel() finishes the screen only for 1.
     */
    private int cancelOperation = 0;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so frame updates run there.
     */
    Handler handler;

    private MatchingReceiver matchingReceiver;

    public MatchingActivity() {
        handler = new MatchingHandler(this);
    }

    /**
     * With action 1 and languageId 3 the URL ends with action=1&language_id=3; any other action,
     * or languageId -1, leaves the language out. The reply goes to a MatchingCallback holding this
     * activity.
     */
    private void requestMatch() {

        String params = "?access_token=" + AppState.accessToken + "&action=" + action;
        String url = ApiUrls.MATCHING_URL + params;

        if (action == 1 && languageId != -1) {
            url += "&language_id=" + languageId;
        }

        HttpClient.get(url, null, new MatchingCallback(this));
    }

    /**
     * Must run after setContentView, since every lookup resolves in the inflated layout; the
     * country flag stays hidden until a match is drawn.
     */
    private void initLayout() {

        backButton = (TextView) findViewById(R.id.back);
        topLabel = (TextView) findViewById(R.id.top_label);
        stateLabel = (TextView) findViewById(R.id.state_label);
        timeLabel = (TextView) findViewById(R.id.time_label);
        timeText = (TextView) findViewById(R.id.time);
        resText = (TextView) findViewById(R.id.res_text);
        cancelText = (TextView) findViewById(R.id.cancel_text);
        watingText = (TextView) findViewById(R.id.wating_text);
        startImText = (TextView) findViewById(R.id.start_im_text);
        tipText = (TextView) findViewById(R.id.tip);

        backImage = (ImageView) findViewById(R.id.back_image);
        userHeadPic = (ImageView) findViewById(R.id.user_head_pic);
        userCountryPic = (ImageView) findViewById(R.id.user_country_pic);
        loadingImage = (ImageView) findViewById(R.id.loading);

        watingLayout = (LinearLayout) findViewById(R.id.wating);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel);
        imMatchingLayout = (LinearLayout) findViewById(R.id.im_matching);
        resMatchingLayout = (LinearLayout) findViewById(R.id.res_matching);

        backButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        resText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        watingText.setOnClickListener(this);
        startImText.setOnClickListener(this);
        userCountryPic.setVisibility(View.GONE);
    }

    /**
     * Redraws the views for the current state. States 0 and 1 call startLoading, which does
     * nothing if an animation thread is already running, so repeated refreshes don't stack
     * threads.
     */
    private void refreshState() {

        switch (state) {
            case 0:
                startLoading();
                tipText.setText(getString(R.string.tip_matching));
                stateLabel.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
                topLabel.setVisibility(View.GONE);
                stateLabel.setText(getString(R.string.matching));
                timeLabel.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                imMatchingLayout.setVisibility(View.GONE);
                resMatchingLayout.setVisibility(View.GONE);
                userHeadPic.setImageResource(R.mipmap.reg_male_hand);
                userCountryPic.setVisibility(View.GONE);

                break;
            case 1:
                startLoading();
                stateLabel.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
                topLabel.setVisibility(View.VISIBLE);
                watingLayout.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.VISIBLE);
                timeLabel.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                resMatchingLayout.setVisibility(View.GONE);

                // waitNum is formatted into the wating_num string, so a queue of 4 shows that text
                // with 4.
                String waitTitle = String.format(getString(R.string.wating_num), waitNum);
                topLabel.setText(waitTitle);
                tipText.setText(getString(R.string.tip_matching));
                if (continueMatching) {
                    watingText.setText(getString(R.string.go_continue_matching));
                }
                break;
            case 2:
                // Clearing the flag stops the animation thread and drops pending ticks;
                // matchedUser must already be set, as this case reads its name, avatar and
                // country.
                matchingRunning = false;
                watingLayout.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.GONE);
                loadingImage.setVisibility(View.GONE);
                topLabel.setVisibility(View.VISIBLE);
                topLabel.setText(matchedUser.getFull_name());
                stateLabel.setText(getString(R.string.matching_successs));
                resMatchingLayout.setVisibility(View.VISIBLE);
                imMatchingLayout.setVisibility(View.VISIBLE);
                userCountryPic.setVisibility(View.VISIBLE);
                String imgUrl = matchedUser.getAvatar_small();
                // The cache file name is the URL's last path segment, so .../avatars/u12.png gives
                // u12.png under cacheDir/image; a cached file is decoded directly, otherwise the
                // image loader fetches the URL.
                String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
                File file = new File(AppState.cacheDir + "/image/" + fileName);
                if (file.exists()) {
                    Bitmap bitmap = ImageUtil.loadBitmap(file);
                    userHeadPic.setImageBitmap(bitmap);
                } else {
                    ImageLoader.getInstance().displayImage(matchedUser.getAvatar_small(), userHeadPic, new AvatarLoadListener());
                }
                // The flag is the asset pic/<country>.png, lowercased with Locale.ROOT so device
                // locale rules can't change the name; any failure to open or decode is swallowed,
                // and the stream is closed in finally.
                InputStream is = null;
                try {
                    is = getAssets().open("pic/" + matchedUser.getCountry().toLowerCase(Locale.ROOT) + ".png");
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    userCountryPic.setImageBitmap(bitmap);
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                }

                tipText.setText(getString(R.string.tip_matching_success));
                break;

            default:
                break;
        }
    }

    class MatchingReceiver extends BroadcastReceiver {

        /**
         * Reads a user parcelable and the action as a string from the broadcast; a missing user
         * ends handling after the log line.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            User user = intent.getParcelableExtra("user");
            int matchAction = Integer.parseInt(intent.getStringExtra("action"));
            Log.i("MatchingActivity", "MatchingBroadcast " + matchAction);
            if (user == null) {
                return;
            }
            // A broadcast carrying this screen's own action is ignored; only one with a different
            // action is shown as the match.
            if (action != matchAction) {

                matchedUser = user;
                state = 2;
                refreshState();
            }
        }
    }

    /**
     * The flag is set before start so the new thread's loop sees it true, and it keeps at most one
     * thread per run.
     */
    private void startLoading() {
        if (!matchingRunning) {
            matchingRunning = true;
            MatchingThread matchingThread = new MatchingThread(this);
            matchingThread.start();
        }
    }

    /**
     * The cancel button, labelled go_ten_matching, reports to cancel(); the confirm button,
     * labelled cancel_matching, reports to confirm(). Callers set cancelOperation after show(),
     * which is still before any button press is handled.
     */
    private void showCancelDialog() {

        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setTitle(getString(R.string.alert_dialog_title));
        alertDialog.setContext(getString(R.string.cancel_matching_tip));
        alertDialog.setAlertDialogListener(this);
        alertDialog.setCancel(getString(R.string.go_ten_matching));
        alertDialog.setConfirm(getString(R.string.cancel_matching));
        alertDialog.show(getSupportFragmentManager(), "AlertDialog");
    }


    /**
     * Moves to state 1 with num as the queue count shown in topLabel.
     */
    public void showWaiting(int num) {
        waitNum = num;
        state = 1;
        refreshState();
    }

    /**
     * Moves to state 2; user must be non-null because refreshState reads its name, avatar and
     * country.
     */
    public void showMatched(User user) {
        matchedUser = user;
        state = 2;
        refreshState();
    }

    /**
     * Draws state 3 here because refreshState has no case for it; it also stops the animation and
     * shows the retry layout.
     */
    public void showFailed() {


        matchingRunning = false;
        state = 3;
        watingLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        topLabel.setVisibility(View.GONE);
        stateLabel.setText(getString(R.string.matching_fail));
        timeLabel.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        resMatchingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When the dialog came from the back controls the screen closes; when it came from the cancel
     * text the dialog just goes away and matching carries on.
     */
    @Override
    public void cancel() {
        if (cancelOperation == 1) {
            finish();
        }
    }

    /**
     * Shows progress and sends operation=1 to the cancel endpoint; CancelMatchCallback gets the
     * result, and this method neither finishes the screen nor stops the animation.
     */
    @Override
    public void confirm() {
        showProgress("");
        String url = ApiUrls.CANCEL_MATCHING_URL + "?access_token=" + AppState.accessToken;

        RequestParams params = new RequestParams();
        params.put("operation", 1);
        HttpClient.get(this, url, params, new CancelMatchCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                showCancelDialog();
                cancelOperation = 1;
                break;
            case R.id.back_image:
                showCancelDialog();
                cancelOperation = 1;
                break;
            // Leaves with a toast and sends no cancel request.
            case R.id.wating_text:
                showToast(getString(R.string.tip_matching_wating));
                finish();
                break;
            case R.id.cancel_text:
                showCancelDialog();
                cancelOperation = 0;
                break;
            // Opens a private chat with the matched user when the chat client is available, and
            // closes this screen either way.
            case R.id.start_im_text:
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(MatchingActivity.this, matchedUser.getUser_id(), matchedUser.getFull_name());
                }
                finish();
                break;
            // Retry works only after a match (2) or a failure (3): it resets to state 0, restarts
            // the animation and sends a new request. In states 0 and 1 the tap does nothing.
            case R.id.res_text:
                if (2 == state) {
                    state = 0;
                    refreshState();
                    requestMatch();
                } else if (3 == state) {
                    state = 0;
                    refreshState();
                    requestMatch();
                }
                break;
            default:
                break;
        }

    }


    /**
     * customTitle is set before the base onCreate runs. When the base flags the instance as
     * restored, nothing below runs: no layout, request or receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        customTitle = true;
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }

        // Extras default to action 1, language_id -1 (none), wait_num 0 and state 0; opening in
        // state 1 resumes a waiting screen and switches the waiting button's label.
        action = getIntent().getIntExtra("action", 1);
        languageId = getIntent().getIntExtra("language_id", -1);
        waitNum = getIntent().getIntExtra("wait_num", 0);
        state = getIntent().getIntExtra("state", 0);
        if (state == 1) {
            continueMatching = true;
        }

        setContentView(R.layout.activity_matching);

        // Twenty frames at 50 ms per tick give one cycle a second. The array must exist before
        // refreshState, whose animation thread feeds tick numbers to the handler that indexes it.
        loadingFrames = new int[]{R.drawable.loads0001,
                R.drawable.loads0002, R.drawable.loads0003,
                R.drawable.loads0004, R.drawable.loads0005,
                R.drawable.loads0006, R.drawable.loads0007,
                R.drawable.loads0008, R.drawable.loads0009,
                R.drawable.loads0010, R.drawable.loads0011,
                R.drawable.loads0012, R.drawable.loads0013,
                R.drawable.loads0014, R.drawable.loads0015,
                R.drawable.loads0016, R.drawable.loads0017,
                R.drawable.loads0018, R.drawable.loads0019,
                R.drawable.loads0020};

        // Views are bound before refreshState touches them, and the first state is drawn before
        // the request goes out.
        initLayout();
        refreshState();
        requestMatch();

        // register broadcast receiver
        matchingReceiver = new MatchingReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cc.selsanix.matching");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // don't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(matchingReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(matchingReceiver, intentFilter);
        }
    }

    @Override
    protected boolean showsTitleBar() {
        return false;
    }

    /**
     * Clearing matchingRunning lets the animation thread exit within one 50 ms tick. The null
     * check covers restored instances that never registered a receiver, and any unregister
     * exception is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        matchingRunning = false;
        try {
            if (matchingReceiver != null) {
                unregisterReceiver(matchingReceiver);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Analytics page timing is keyed by the matching_activity string: it ends here on pause and
     * starts again in onResume.
     */
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getString(R.string.matching_activity));
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.matching_activity));
    }

    /**
     * Shows loading frame msg.what while matching runs; holds the screen weakly.
     */
    static class MatchingHandler extends Handler {
        /**
         * Weak so queued ticks don't keep a destroyed activity alive.
         */
        private final java.lang.ref.WeakReference<MatchingActivity> ref;

        MatchingHandler(MatchingActivity activity) {
            ref = new java.lang.ref.WeakReference<MatchingActivity>(activity);
        }

        /**
         * msg.what is the tick count and wraps over the frames: tick 23 shows loadingFrames[23 %
         * 20], the fourth frame. Ticks arriving after matchingRunning goes false are dropped.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            MatchingActivity activity = ref.get();
            if (activity != null && activity.matchingRunning && activity.loadingImage != null) {
                activity.loadingImage.setImageResource(activity.loadingFrames[msg.what % activity.loadingFrames.length]);
            }
        }
    }

    /**
     * Ticks the loading animation every 50 ms until matching stops.
     */
    static class MatchingThread extends Thread {
        private final java.lang.ref.WeakReference<MatchingActivity> ref;

        MatchingThread(MatchingActivity activity) {
            ref = new java.lang.ref.WeakReference<MatchingActivity>(activity);
        }

        @Override
        public void run() {
            int frame = 0;
            MatchingActivity activity;
            // Each pass re-reads the weak reference and the flag; the loop ends once the activity
            // is collected or matching stops.
            while ((activity = ref.get()) != null && activity.matchingRunning) {
                activity.handler.sendEmptyMessage(frame++);
                // Dropping the strong reference before sleeping lets the activity be collected
                // between ticks.
                activity = null;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread at once.
                    return;
                }
            }
        }
    }
}
