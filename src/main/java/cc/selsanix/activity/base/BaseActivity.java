package cc.selsanix.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.MessageDialog;

import java.io.Serializable;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens. setContentView runs the initialisation (initData, then initViews =
 * initView + initListeners, then onPresenterReady). It gathers the hooks and helpers that
 * screens of several app versions call under different names; each name leads to one
 * implementation in SuperBaseActivity or TransStatusBarActivity.
 */
public abstract class BaseActivity extends TransStatusBarActivity implements View.OnClickListener {

    /** False skips the login check of requiresLogin; set before super.onCreate. */
    protected boolean checkLogin = true;
    /** True shows the back button; set before super.onCreate. */
    protected boolean showBack = false;
    /** The inflated content view (mContentView). */
    protected View rootView;
    /** The subscription group (subscriptions). */
    public CompositeSubscription compositeSubscription;
    /** The app (app) under older names. */
    protected SelsaNixApp appData;
    protected SelsaNixApp application;
    protected SelsaNixApp userCache;
    /**
     * True when onCreate has already closed the screen (restored from saved state, or sent to
     * login); the subclass then skips building its views. Three names, one value.
     */
    protected boolean restored;
    protected boolean isRestarting;
    protected boolean skipInit;
    /** The screen draws its own title: no toolbar. Set before super.onCreate. */
    protected boolean customTitle;
    /** Set by the teacher's screens before super.onCreate. */
    protected boolean isTeacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onPreCreate();
        super.onCreate(savedInstanceState);
        compositeSubscription = subscriptions;
        if (barLeft != null) {
            // The toolbar's "back" text leaves the screen like the back key.
            barLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }
        appData = app;
        application = app;
        userCache = app;
        restored = isFinishing();
        isRestarting = restored;
        skipInit = restored;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        rootView = mContentView;
        if (autoInit) {
            initialize();
        }
    }

    @Override
    protected void initialize() {
        setupExtras();
        super.initialize();
        onDataReady();
        onPresenterReady();
        onPostInit();
    }

    @Override
    public void initViews() {
        initView();
        initDefaultView();
        initListeners();
    }

    @Override
    public void initData() {
    }

    public void initView() {
    }

    public void initListeners() {
    }

    public void onPresenterReady() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseCleanup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        onDestroyCleanup();
    }

    /* Hooks without a default action. */

    public void onLoadComplete() {
    }

    public void onRefresh() {
    }

    protected void onLoadMore() {
    }

    public void requestCode() {
    }

    /** Called by the loopj response handlers when their request succeeded. */
    public void onCallBack() {
    }

    public void onPageLoadStart() {
    }

    protected void onPageLoadDone() {
    }

    protected void onLoadStart() {
    }

    protected void onLoadFailed() {
    }

    protected void onPreCreate() {
    }

    protected void setupExtras() {
    }

    protected void onDataReady() {
    }

    protected void initDefaultView() {
    }

    protected void onPostInit() {
    }

    protected void releaseResources() {
    }

    protected void onDestroyCleanup() {
    }

    protected void onPauseCleanup() {
    }

    /* Toolbar and back button: any name answering false hides the toolbar, any true shows back. */

    @Override
    protected boolean showToolbar() {
        return !customTitle && hasToolbar() && isToolbarEnabled() && showsTitleBar() && hasTitleBar()
                && usesToolbar();
    }

    protected boolean hasToolbar() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean showsTitleBar() {
        return true;
    }

    protected boolean hasTitleBar() {
        return true;
    }

    protected boolean usesToolbar() {
        return true;
    }

    @Override
    protected boolean showBackButton() {
        return showBack || showsBackButton() || hasBackButton() || isHomeAsUpEnabled() || isBackEnabled()
                || isNavigationEnabled() || isSubPage() || showsCloseButton();
    }

    protected boolean showsBackButton() {
        return false;
    }

    protected boolean hasBackButton() {
        return false;
    }

    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    protected boolean isBackEnabled() {
        return false;
    }

    protected boolean isNavigationEnabled() {
        return false;
    }

    protected boolean isSubPage() {
        return false;
    }

    protected boolean showsCloseButton() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isSearchEnabled() {
        return false;
    }

    protected boolean hasOptionsMenu() {
        return false;
    }

    /** Whether the screen needs a signed-in user (see requiresLogin). */
    protected boolean isLoggedIn() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return checkLogin && isLoggedIn();
    }

    /* Back: the back key and the toolbar's home item go through handleBack and its other names. */

    @Override
    protected boolean navigateBack() {
        return handleBack();
    }

    protected boolean handleBack() {
        return handleBackPress();
    }

    protected boolean handleBackPress() {
        return interceptBack();
    }

    protected boolean interceptBack() {
        return onBackIntercept();
    }

    protected boolean onBackIntercept() {
        syncFragmentUser();
        return super.navigateBack();
    }

    /** Lets a screen collect its fragment's input before it is left. */
    protected boolean syncFragmentUser() {
        return true;
    }

    public void goBack() {
        navigateBack();
    }

    public void playExitAnimation() {
        transitionSlideLeft();
    }

    /* Title and toolbar. */

    public void setTitleText(String title) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    public void setToolbarTitle(String title) {
        setTitleText(title);
    }

    public void setHeaderTitle(String title) {
        setTitleText(title);
    }

    public void setDefaultTitleEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(enabled);
        }
    }

    public void setTitleBarLayout(int layoutId) {
        inflateToolbarCenter(layoutId);
    }

    public void setToolbarLayout(int layoutId) {
        inflateToolbarCenter(layoutId);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        setBackButtonVisible(enabled);
    }

    public void setNavigationEnabled(boolean enabled) {
        setBackButtonVisible(enabled);
    }

    /** There is no swipe-back gesture in this build; the call is kept for its callers. */
    public void setSwipeBackEnabled(boolean enabled) {
    }

    public void setReleaseButton(View button) {
        bindPostButton(button);
    }

    public void setOnClick(View view) {
        view.setOnClickListener(this);
    }

    /* Navigation. */

    public void openActivity(Class<?> activity) {
        startActivityWithSlideRight(activity);
    }

    public void openActivity(Intent intent) {
        startIntentWithSlideRight(intent);
    }

    public void openActivity(Class<?> activity, String key, Serializable value) {
        openActivityWithExtra(activity, key, value);
    }

    public void openActivityWithExtra(Class<?> activity, String key, Serializable value) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(key, value);
        startIntentWithSlideRight(intent);
    }

    public void launchActivity(Class<?> activity) {
        startActivityWithSlideRight(activity);
    }

    public void launchActivity(Intent intent) {
        startIntentWithSlideRight(intent);
    }

    public void launchActivityWithExtra(Class<?> activity, String key, String value) {
        startActivityWithExtra(activity, key, value);
    }

    public void launchIntent(Intent intent) {
        startIntentWithSlideRight(intent);
    }

    public void jumpToActivity(Class<?> activity) {
        startActivityWithSlideRight(activity);
    }

    public void startActivity(Class<?> activity) {
        startActivityWithSlideRight(activity);
    }

    public void startIntent(Intent intent) {
        startIntentWithSlideRight(intent);
    }

    public void startWebPage(Intent intent) {
        startIntentWithSlideRight(intent);
    }

    /** Goes back to an activity already in the task, closing those above it. */
    public void returnToActivity(Class<?> activity) {
        startActivityWithSlideLeft(activity);
    }

    public void openForResult(Class<?> activity, int requestCode) {
        startActivityForResultWithSlideRight(activity, requestCode);
    }

    public void openForResult(Class<?> activity, int requestCode, String key, Serializable value) {
        startActivityForResultWithExtra(activity, requestCode, key, value);
    }

    public void openActivityForResult(Class<?> activity, int requestCode) {
        startActivityForResultWithSlideRight(activity, requestCode);
    }

    public void openActivityForResult(Class<?> activity, int requestCode, String key, Serializable value) {
        startActivityForResultWithExtra(activity, requestCode, key, value);
    }

    public void startActivityForResult(Class<?> activity, int requestCode) {
        startActivityForResultWithSlideRight(activity, requestCode);
    }

    /* Dialogs and loading. */

    public void showDialog(String title, String content, MessageDialog.MessageDialogListener listener) {
        showMessageDialog(title, content, listener);
    }

    public void showAlertDialog(String title, String content, MessageDialog.MessageDialogListener listener) {
        showMessageDialog(title, content, listener);
    }

    public void showTipDialog(String title, String content, MessageDialog.MessageDialogListener listener) {
        showMessageDialog(title, content, listener);
    }

    public void showMessage(String title, String content, MessageDialog.MessageDialogListener listener) {
        showMessageDialog(title, content, listener);
    }

    public void showAlert(String title, String content) {
        showMessageDialog(title, content, null);
    }

    /** A notice that the user can or cannot dismiss by back or an outside touch. */
    public void showAlert(String title, String content, boolean cancelable) {
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setTitle(title);
        messageDialog.setContext(content);
        messageDialog.setCancelable(cancelable);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(messageDialog, "MessageDialog");
        transaction.commitAllowingStateLoss();
    }

    public void showConfirmDialog(String title, String content, MessageDialog.MessageDialogListener listener) {
        showTypedMessageDialog(title, content, listener);
    }

    public void showConfirmDialog(String title, String content, String textCancel, String textConfirm,
                                  MessageDialog.MessageDialogListener listener) {
        showMessageDialogWithButtons(title, content, textCancel, textConfirm, listener);
    }

    public void showMessageDialog(String title, String content, String textCancel, String textConfirm,
                                  MessageDialog.MessageDialogListener listener) {
        showMessageDialogWithButtons(title, content, textCancel, textConfirm, listener);
    }

    public void showChoiceDialog(String title, String content, String textCancel, String textConfirm,
                                 MessageDialog.MessageDialogListener listener) {
        showMessageDialogWithButtons(title, content, textCancel, textConfirm, listener);
    }

    public void showLoading(String tips) {
        showLoadingDialog(tips);
    }

    public void showProgress(String tips) {
        showLoadingDialog(tips);
    }

    public void showWaiting(String tips) {
        showLoadingDialog(tips);
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    public void dismissProgress() {
        dismissLoadingDialog();
    }

    /* The app under the names callers use for it. */

    public SelsaNixApp getSelsaNixApp() {
        return app;
    }

    public SelsaNixApp getAppData() {
        return app;
    }

    public SelsaNixApp getClientConfig() {
        return app;
    }

    public SelsaNixApp getUserManager() {
        return app;
    }

    public SelsaNixApp getUserSession() {
        return app;
    }

    public SelsaNixApp getDataCenter() {
        return app;
    }
}
