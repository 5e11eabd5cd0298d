/*
 * Base activity for the app's screens. In onCreate it applies the app language, taken from the
 * stored choice or the device locale, and passes the matching language header to NetworkManager.
 * For screens that require login it sends users without a current user and token to LoginActivity,
 * and it closes itself when recreated from saved state. initialize runs initData and initViews,
 * runs onPreInit on a background thread and hands onInitSuccess back through MainThreadHandler.
 * The post flow checks runtime permissions and opens ReleaseDialog with releaseLabel, either at
 * once or from onRequestPermissionsResult, while the remaining helpers cover slide-animated
 * navigation, back handling, message and loading dialogs, and a CompositeSubscription released in
 * onDestroy.
 */
package cc.selsanix.activity.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.ReleaseDialog;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.CheckPermissionUtil;
import cc.selsanix.utils.GPSUtil;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.SoftInputUtil;
import cc.selsanix.utils.StringUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public abstract class SuperBaseActivity extends AppCompatActivity {

    /**
     * Set from getApplication() in onCreate, so it is null until super.onCreate has run in a
     * subclass.
     */
    protected SelsaNixApp app;
    /**
     * Only updated in onCreate when requiresLogin() returns true; otherwise it stays false.
     */
    protected boolean userLoggedIn = false;
    protected boolean autoInit = true;
    /**
     * Read from the "back_main" intent extra in onCreate; when true, navigateBack opens
     * MainActivity instead of going up to the declared parent.
     */
    protected boolean backToMain;
    /** The label a post started from this screen begins with (a label page sets it). */
    protected cc.selsanix.datacenter.model.TopicLabel releaseLabel;
    /**
     * Created in onCreate and unsubscribed in onDestroy, so anything added here is cut off when
     * the screen is destroyed.
     */
    public CompositeSubscription subscriptions;

    /**
     * Request code of the post flow's permission request; onRequestPermissionsResult handles this
     * code itself and passes every other code to onPermissionGranted or onPermissionDenied.
     */
    private int permissionRequestCode = 1999;
    /**
     * Created during field initialization, so the Handler binds to the looper of the thread
     * constructing the activity, and onInitSuccess later runs on that thread.
     */
    protected MainThreadHandler handler = new MainThreadHandler(this);
    /**
     * Message what-code that MainThreadHandler reacts to; any other code is ignored.
     */
    private static final int SUCCESS = 225808;
    /**
     * Assigned on the background thread in initialize just before SUCCESS is sent, so the handler
     * finds it set when that message arrives.
     */
    private InitCallback successCallback;
    /**
     * Only one loading dialog is tracked; showLoadingDialog replaces it, and dismissLoadingDialog
     * and onDestroy clear it.
     */
    private Dialog loadingDialog = null;

    /**
     * A stored "sys_lang_v2" value is a key into SelsaNixApp.languageCodeMap. An empty value falls
     * back to the current configuration locale, and anything other than zh, ja or ko gives "en".
     */
    protected String getLanguageCode() {
        String lang = SharedPreferencesUtil.getString(getApplicationContext(), "sys_lang_v2", "");
        if (TextUtils.isEmpty(lang)) {
            if (isChinese())
                return "zh";
            else if (isJapanese())
                return "ja";
            else if (isKorean())
                return "ko";
            else
                return "en";
        } else {
            // Map.get returns null for a stored value that is not a key of languageCodeMap.
            return SelsaNixApp.languageCodeMap.get(lang);
        }
    }

    /**
     * These three checks read the language of the resources' current configuration, which
     * setLocale overwrites, so after setLocale they follow the applied locale rather than the
     * device setting.
     */
    protected boolean isChinese(){
        String language = getResources().getConfiguration().locale.getLanguage();
        return "zh".endsWith(language);
    }
    protected boolean isJapanese(){
        String language = getResources().getConfiguration().locale.getLanguage();
        return "ja".endsWith(language);
    }
    protected boolean isKorean(){
        String language = getResources().getConfiguration().locale.getLanguage();
        return "ko".endsWith(language);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = (SelsaNixApp) getApplication();
        backToMain = getIntent().getBooleanExtra("back_main", false);
        subscriptions = new CompositeSubscription();
            // With no stored choice, the device language picks one of the codes setLocale knows:
            // Chinese gives "15", Japanese "45", Korean "50", and anything else "22", which falls
            // into setLocale's English default.
            String langCode = SharedPreferencesUtil.getString(getApplicationContext(),"sys_lang_v2" , "");
            if (TextUtils.isEmpty(langCode)) {
                if (isChinese())
                    setLocale("15");
                else if (isJapanese())
                    setLocale("45");
                else if (isKorean()) {
                    setLocale("50");
                } else {
                    setLocale("22");
                }
            }else{
                // A stored value goes straight to setLocale, so any value other than "15", "45" or
                // "50" ends up as English.
                setLocale(langCode);
            }

            // requiresLogin is false in this class, so only subclasses that override it are
            // checked; without both a current user and an access token the screen opens
            // LoginActivity and finishes itself.
            if (requiresLogin()) {
                if (app.getCurrentUser() != null && app.getAccessToken() != null) {
                    userLoggedIn = true;
                } else {
                    if (app.getCurrentUser() != null && app.getAccessToken() != null) {
                        userLoggedIn = true;
                    } else {
                        userLoggedIn = false;
                        startActivityWithSlideUp(LoginActivity.class);
                        finish();
                    }

                }
            }

        // With the default shouldFinishOnRestore, a screen recreated by the system
        // (savedInstanceState non-null) closes instead of rebuilding its state.
        if (savedInstanceState != null && shouldFinishOnRestore()) {
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics library can measure the
        // time spent on this screen.
        MobclickAgent.onResume(this);

        // The soft keyboard is hidden each time the screen returns to the foreground.
        SoftInputUtil.hideSoftInput(SuperBaseActivity.this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Override to return true for screens that need a signed-in user; it is checked once, in
     * onCreate.
     */
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * Writes the chosen Locale into the shared resources configuration, then updates the network
     * language header from getLanguageCode, which reads the locale just applied when nothing is
     * stored. Example: on a Japanese device with nothing stored, onCreate passes "45", the locale
     * becomes Locale.JAPAN and the header is "ja". Any exception is only logged.
     */
    protected void setLocale(String code) {
        try {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            switch (code) {
                case "15":
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "45":
                    config.locale = Locale.JAPAN;
                    break;
                case "50":
                    config.locale = Locale.KOREA;
                    break;
                default:
                    config.locale = Locale.ENGLISH;
                    break;
            }
            resources.updateConfiguration(config, dm);
            NetworkManager.getInstance().setLanguageCodeHeader(getLanguageCode());
        } catch (Exception e) {
            Timber.e(e , "");
        }
    }

    /**
     * Called by initialize right after initData, on the calling thread.
     */
    public abstract void initViews();

    /**
     * Called first by initialize, before initViews.
     */
    public abstract void initData();

    /**
     * Runs on the background thread started by initialize, so it must not touch views; it finishes
     * before onInitSuccess is called.
     */
    public void onPreInit() {
    }

    /**
     * Loads data and builds views synchronously, then moves onPreInit off the calling thread; when
     * it finishes, SUCCESS is posted to the handler and onInitSuccess runs on the handler's
     * thread. An exception from initData or initViews is logged and the background step is
     * skipped.
     */
    protected void initialize() {
        try {
            initData();
            initViews();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onPreInit();
                    successCallback = new InitCallback() {
                        @Override
                        public void onSuccess() {
                            onInitSuccess();
                        }
                    };
                    handler.sendEmptyMessage(SUCCESS);
                }
            }).start();
        } catch (Exception e) {
            Timber.e(e,"initialize error");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // For the post flow, an empty result array, as with an interrupted request, counts as not
        // all granted; each denied permission name is collected for the toast.
        if (requestCode == permissionRequestCode) {
            boolean allAuth = grantResults.length > 0;
            List<String> forbiddenList = new ArrayList<String>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allAuth = false;
                    forbiddenList.add(permissions[i]);
                }
            }
            if (allAuth) {
                // After a 200 ms delay on the UI thread, the location is refreshed and
                // ReleaseDialog opens with releaseLabel, as onPostClicked does when the
                // permissions are already held.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GPSUtil.updateLocation(SuperBaseActivity.this);
                            ReleaseDialog releaseDialog = new ReleaseDialog();
                            releaseDialog.setBaseActivity(SuperBaseActivity.this);
                            releaseDialog.setTopicLabel(releaseLabel);
                            releaseDialog.show(getSupportFragmentManager() , "releaseDialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200L);

            } else {
                // The message lists the denied permissions, for example "please allow permission
                // [android.permission.CAMERA]"; with an empty result it prints "[]".
                showToast("please allow permission " + forbiddenList.toString());
            }
        } else {
            // Other request codes look only at the first result, so a multi-permission request
            // counts as granted when its first permission is.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(requestCode);
            } else {
                onPermissionDenied(requestCode);
            }

        }
    }

    /**
     * A null view is ignored; otherwise a click runs onPostClicked.
     */
    protected void bindPostButton(View postBtn) {
        if (postBtn != null) {
            postBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPostClicked();
                }
            });
        }
    }

    /**
     * On API 23 and above READ_EXTERNAL_STORAGE is added to the checked set. When checkPermissions
     * returns true the dialog opens at once; otherwise nothing opens here, and
     * onRequestPermissionsResult opens it once results for permissionRequestCode come back all
     * granted. Failures while opening are only printed.
     */
    public void onPostClicked() {
        MobclickAgentEvent.onEvent(this, "tabbar_post");
        boolean hasAuth = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

            hasAuth = CheckPermissionUtil.checkPermissions(permissions, permissionRequestCode, SuperBaseActivity.this);
        } else {
            String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

            hasAuth = CheckPermissionUtil.checkPermissions(permissions, permissionRequestCode, SuperBaseActivity.this);
        }

        if (hasAuth) {
            try {
                GPSUtil.updateLocation(SuperBaseActivity.this);
                ReleaseDialog releaseDialog = new ReleaseDialog();
                releaseDialog.setBaseActivity(SuperBaseActivity.this);
                releaseDialog.setTopicLabel(releaseLabel);
                releaseDialog.show(getSupportFragmentManager() , "releaseDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Hooks for request codes other than permissionRequestCode, chosen by the first grant result;
     * both do nothing by default.
     */
    protected void onPermissionDenied(int requestCode) {
    }

    protected void onPermissionGranted(int requestCode) {
    }

    /**
     * Called through MainThreadHandler after onPreInit has finished; does nothing by default.
     */
    protected void onInitSuccess() {

    }

    /**
     * With back_main set it opens MainActivity and finishes. Otherwise it uses the parent declared
     * for this activity: with no parent it finishes, with a parent outside the current task it
     * builds a fresh task stack, and otherwise it navigates up to the existing parent. It always
     * returns true, so back and home events count as handled.
     */
    protected boolean navigateBack() {
        if (backToMain) {
            startActivityWithSlideLeft(MainActivity.class);
            finish();
        } else {
            // 先隐藏键盘
            SoftInputUtil.hideSoftInput(SuperBaseActivity.this);
            // 再结束Activity
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent == null) {
                finish();
                transitionSlideLeft();
            } else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.from(this)
                        .addNextIntent(upIntent)
                        .startActivities();
                transitionSlideLeft();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
                transitionSlideLeft();
            }
        }
        return true;
    }

    /**
     * Override to return false for screens that should survive recreation from saved state.
     */
    protected boolean shouldFinishOnRestore() {
        return true;
    }

    /**
     * Forward animation: the new screen enters from the right.
     */
    protected void transitionSlideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reverse animation, used when going back.
     */
    protected void transitionSlideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected void transitionSlideUp() {
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Each start helper sets FLAG_ACTIVITY_CLEAR_TOP, so if the target already runs in this task
     * the activities above it are closed; the transition is applied right after startActivity so
     * that it affects that launch.
     */
    public void startActivityWithSlideUp(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        transitionSlideUp();
    }

    public void startActivityWithSlideLeft(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        transitionSlideLeft();
    }

    public void startActivityWithSlideRight(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        transitionSlideRight();
    }

    /**
     * setFlags replaces any flags the caller put on the intent with FLAG_ACTIVITY_CLEAR_TOP alone.
     */
    public void startIntentWithSlideRight(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        transitionSlideRight();
    }

    /**
     * Carries a single String extra and uses the slide-right transition.
     */
    public void startActivityWithExtra(Class<?> activity, String key, String value) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(key, value);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        transitionSlideRight();
    }

    protected void startActivityForResultWithSlideRight(Class<?> activity, int requestCode) {
        Intent intent = new Intent(this, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
        transitionSlideRight();
    }

    protected void startActivityForResultWithExtra(Class<?> activity, int requestCode, String key, Serializable value) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(key, value);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
        transitionSlideRight();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home (up) button goes through navigateBack.
            case android.R.id.home:
                return navigateBack();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through navigateBack; the menu key is reported as handled and does nothing
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return navigateBack();
        else if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    public void showToast(String message) {
        Toast.makeText(SuperBaseActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown only when this class is the top activity of a task; commitAllowingStateLoss lets the
     * add go through even after state has been saved, and any exception is logged instead of
     * thrown.
     */
    public void showMessageDialog(String title, String context, MessageDialog.MessageDialogListener messageDialogListener) {
        try {
            if (isTopActivity(SuperBaseActivity.this, getClass().getName())) {
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.setTitle(title);
                messageDialog.setContext(context);
                if (messageDialogListener != null)
                    messageDialog.setMessageDialogListener(messageDialogListener);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(messageDialog, "MessageDialog");
                transaction.commitAllowingStateLoss();
            }
        }catch (Exception e){
            Timber.e(e, "");
        }
    }

    /**
     * Same as showMessageDialog, but with dialog type 1.
     */
    public void showTypedMessageDialog(String title, String context, MessageDialog.MessageDialogListener messageDialogListener) {
        try {
            if (isTopActivity(SuperBaseActivity.this, getClass().getName())) {
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.setType(1);
                messageDialog.setTitle(title);
                messageDialog.setContext(context);
                if (messageDialogListener != null)
                    messageDialog.setMessageDialogListener(messageDialogListener);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(messageDialog, "MessageDialog");
                transaction.commitAllowingStateLoss();
            }
        }catch (Exception e){
            Timber.e(e, "");
        }

    }

    /**
     * Type 1 dialog with caller-supplied cancel and confirm labels.
     */
    public void showMessageDialogWithButtons(String title, String context, String textCancel, String textConfirm, MessageDialog.MessageDialogListener messageDialogListener) {
        try {
            if (isTopActivity(SuperBaseActivity.this, getClass().getName())) {
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.setType(1);
                messageDialog.setTitle(title);
                messageDialog.setContext(context);
                messageDialog.setTextCancel(textCancel);
                messageDialog.setTextConfirm(textConfirm);
                if (messageDialogListener != null)
                    messageDialog.setMessageDialogListener(messageDialogListener);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(messageDialog, "MessageDialog");
                transaction.commitAllowingStateLoss();
            }
        }catch (Exception e){
            Timber.e(e, "");
        }

    }

    /**
     * Asks for up to 100 running tasks and returns true if the top activity of any of them has the
     * given class name, so an instance of the same class on top of a different task also counts.
     */
    public boolean isTopActivity(Context context, String activityName) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        boolean isTopActivity = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getClassName().equals(activityName)) {
                isTopActivity = true;

                break;

            }

        }
        return isTopActivity;

    }

    /**
     * Shows nothing unless this class is on top; any dialog already tracked is dismissed first, so
     * only one stays open.
     */
    public void showLoadingDialog(String tips) {
        if (isTopActivity(SuperBaseActivity.this, getClass().getName())) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = createLoadingDialog(SuperBaseActivity.this, tips);
            loadingDialog.show();
        }
    }

    /**
     * This works even while another activity covers this one. Errors while dismissing are ignored.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }catch (Exception e){
        }
    }

    private TextView tipTextView;

    /**
     * Builds a non-cancelable dialog from R.layout.loading_dialog with its image animating; an
     * empty msg hides the tip text. tipTextView is overwritten on each call, so it refers to the
     * latest dialog.
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);

        spaceshipImage.startAnimation(anim);

        if (StringUtil.isEmpty(msg)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setText(msg);
        }
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity;
        // afterwards the subscriptions are unsubscribed, and a CompositeSubscription also
        // unsubscribes anything added to it later.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    /**
     * Static, so it holds no implicit reference to the activity; the SoftReference lets a pending
     * message reach the activity while it is still reachable and skips the call once it has been
     * collected.
     */
    private static class MainThreadHandler extends Handler {

        private final SoftReference<SuperBaseActivity> activityRef;

        MainThreadHandler(SuperBaseActivity activity) {
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SuperBaseActivity activity = activityRef.get();
            switch (msg.what) {
                case SUCCESS:
                    if (activity != null) {
                        activity.successCallback.onSuccess();
                    }
                    break;
            }
        }
    }

    private interface InitCallback {
        void onSuccess();
    }

    /**
     * RxJava actions that can be passed to hooks such as doOnSubscribe or doOnTerminate to show
     * the loading dialog without a tip or to dismiss it.
     */
    public final Action0 dismissLoadingAction = new Action0() {
        @Override
        public void call() {
            dismissLoadingDialog();
        }
    };
    public final Action0 showLoadingAction = new Action0() {
        @Override
        public void call() {
            showLoadingDialog("");
        }
    };

    /**
     * These aliases delegate to the loading dialog and slide-right start helpers.
     */
    public void showProgressDialog(String tips) {
        showLoadingDialog(tips);
    }

    public void dismissProgressDialog() {
        dismissLoadingDialog();
    }

    public void startActivityWithIntent(Intent intent) {
        startIntentWithSlideRight(intent);
    }

    public void startActivityWithClass(Class<?> activity) {
        startActivityWithSlideRight(activity);
    }

    public SelsaNixApp getApp() {
        return app;
    }
}
