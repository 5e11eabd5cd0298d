/*
 * Runs the sign-in flow: a looping full-screen video plays behind a content frame, and the sign-in
 * pages are swapped into that frame one at a time. Each show method reuses or builds its page,
 * passes it what it needs, pushes it onto fragmentStack and replaces the frame with it. handleBack
 * pops that list, so the list decides what back shows, not the fragment manager's back stack.
 * Other screens reach this one through the StartPage and BindPhone EventBus events, which first
 * bring this activity to the top and then show the requested page. The launching intent's action
 * can open a dialog first, and its start_page extra picks the first page.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.LLVideoView;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.fragment.BindPhoneFragment;
import cc.selsanix.fragment.CurrencySetFragment;
import cc.selsanix.fragment.EmailLoginFragment;
import cc.selsanix.fragment.ForgetEmailFragment;
import cc.selsanix.fragment.LoginAnimationFragment;
import cc.selsanix.fragment.LoginFragment;
import cc.selsanix.fragment.PerfectUserInfoFragment;
import cc.selsanix.fragment.SelectCountryFragment;
import cc.selsanix.fragment.SelectPhoneCountryFragment;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.SoftInputUtil;
import cc.selsanix.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LoginActivity extends BaseActivity {

    /**
     * Sized in initView to cover the screen; paused and restarted with the activity in onPause and
     * onResume.
     */
    private LLVideoView videoView;

    private LoginAnimationFragment animationFragment;
    private LoginFragment loginFragment;
    private SelectPhoneCountryFragment phoneCountryFragment;
    private EmailLoginFragment emailLoginFragment;
    private ForgetEmailFragment forgetEmailFragment;
    private PerfectUserInfoFragment perfectUserInfoFragment;
    private BindPhoneFragment bindPhoneFragment;
    private CurrencySetFragment currencySetFragment;
    private SelectCountryFragment countryFragment;
    /**
     * Pages in the order they were shown; the last entry is the one on screen. The show methods
     * add entries and only handleBack removes them, so a reused page shown twice appears twice.
     */
    private List<Fragment> fragmentStack = new ArrayList<>();

    /**
     * Saved login name and login type, read in initData and handed again to the login and email
     * pages each time they are shown.
     */
    String account = "";
    String loginType= "";
    /**
     * Taken from the start_page extra; null when the extra is absent, which showStartPage treats
     * like an empty value and shows the login page.
     */
    private String startPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Panning instead of resizing leaves the video layout unchanged when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Read here so that initView, which passes it to showStartPage, sees the launching
        // intent's extra.
        startPage = getIntent().getStringExtra("start_page");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_animation);
        // Registers the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initData() {
        account = SharedPreferencesUtil.getString(this, "login_name", "");
        loginType = SharedPreferencesUtil.getString(this, "login_type", "");
    }

    @Override
    public void initView() {

        // MainActivity sets these two actions when the session ends on another device or its
        // refresh token is rejected; the literals must match the ones there.
        String action = getIntent().getAction();
        if (TextUtils.equals(action, "cc.selsanix.MainActivity.force_offline")) {
            showMessageDialog(getString(R.string.already_logout),
                    getString(R.string.login_on_other_device), null);
        } else if (TextUtils.equals(action, "cc.selsanix.MainActivity.refresh_token_invalid")) {
            showMessageDialog(getString(R.string.tip),
                    getString(R.string.session_fail), null);
        }

        videoView = (LLVideoView) findViewById(R.id.videoView);
        int w = SelsaNixApp.instance.getScreenWidth();
        int h = SelsaNixApp.instance.getScreenHeight();
        videoView.setLooping(true);
        videoView.setFullScreen(true);
        videoView.setOvo(true);
        // The cast assumes the video view sits in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // The video becomes a square as wide as the longer screen side. In portrait, e.g. 1080 x
        // 1920, it becomes 1920 x 1920, and the left margin of -(1920 - 1080) / 2 = -420 centres
        // it, cropping 420 pixels on each side.
        if (h > w){
            layoutParams.height = h;
            layoutParams.width = h;
            layoutParams.leftMargin = -(h - w)/2;
        }else{
           layoutParams.height = w;
            layoutParams.width = w;
        }
        videoView.setLayoutParams(layoutParams);
        try {
            // Plays the bundled raw resource through its android.resource URI; a failure is only
            // logged, and the page flow keeps working without the video.
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.login_mv));
        } catch (Exception e) {
            Timber.e(e, "LoginActivity");
        }
        showStartPage(startPage);
    }

    /**
     * A value not listed here shows nothing. The animation page is not pushed onto fragmentStack,
     * so back while it shows closes the task unless other pages are on the list.
     */
    private void showStartPage(String start) {
        if (StringUtil.isEmpty(start) ) {
            showLogin();
        } else if ("perfect".equals(start)) {
            showPerfectUserInfo();
        } else if ("currency".equals(start)) {
            showCurrencySet();
        } else if("login_an".equals(start)){
            animationFragment = new LoginAnimationFragment();
            animationFragment.setLoginActivity(this);
            showFragment(animationFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the fragment manager's own back stack is never popped;
        // handleBack alone decides what back does.
        handleBack();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }


    @Override
    protected boolean handleBack() {
        SoftInputUtil.hideSoftInput(this);

        // With one page or none left, back leaves the app's task entirely through finishAffinity.
        if (fragmentStack.size() <= 1) {
            finishAffinity();
        } else {
            final Fragment top = fragmentStack.get(fragmentStack.size() - 1);
            // Leaving the profile-completion or currency page abandons a half-finished sign-up, so
            // the user must confirm first and is logged out before the previous page returns;
            // cancel leaves everything as it is.
            if (top instanceof PerfectUserInfoFragment  || top instanceof  CurrencySetFragment) {
                showConfirmDialog(getString(R.string.tip),
                        getString(R.string.login_perfect_tips),
                        new MessageDialog.MessageDialogListener() {
                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void confirm() {
                                AccountManager.getInstance().logout();

                                // The list held at least two entries, so one is still left to show
                                // after this removal.
                                fragmentStack.remove(top);
                                final Fragment fragment = fragmentStack.get(fragmentStack.size() - 1);
                                showFragment(fragment);
                            }
                        });
            } else {
                // Pops by index, so a page shown twice is popped one copy at a time.
                fragmentStack.remove(fragmentStack.size() - 1);
                showFragment(fragmentStack.get(fragmentStack.size() - 1));
            }
        }
        return false;
    }

    /**
     * Replaces the content frame with the page, tagged with its class name. The transaction is
     * also recorded on the fragment manager's back stack, but onBackPressed never pops it.
     * commitAllowingStateLoss lets this run after state was saved, e.g. when an event arrives
     * while the activity is in the background. An exception is swallowed and the frame keeps its
     * old page.
     */
    private void showFragment(Fragment fragment) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.replace(R.id.content_frame, fragment,
                    fragment.getClass().getName()).commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * The page instance is kept and reused; account and login type are set on every show so they
     * carry initData's values.
     */
    public void showLogin() {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.setLoginActivity(this);
        }
        loginFragment.setAccount(account);
        loginFragment.setLoginType(loginType);
        fragmentStack.add(loginFragment);
        showFragment(loginFragment);
    }

    /**
     * One reused picker whose callback is replaced on every show, so the choice goes to whoever
     * opened the picker last.
     */
    public void showPhoneCountrySelect(SelectPhoneCountryFragment.SelectCountryCallBack selectCountry) {
        if (phoneCountryFragment == null) {
            phoneCountryFragment = new SelectPhoneCountryFragment();
            phoneCountryFragment.setActivity(this);
        }
        phoneCountryFragment.setCallBack(selectCountry);
        fragmentStack.add(phoneCountryFragment);
        showFragment(phoneCountryFragment);
    }

    /**
     * Same pattern as showPhoneCountrySelect: one reused picker with its callback swapped on each
     * show.
     */
    public void showCountrySelect(SelectCountryFragment.SelectCallBack selectCountry) {
        if (countryFragment == null) {
            countryFragment = new SelectCountryFragment();
            countryFragment.setBaseActivity(this);
        }
        countryFragment.setSelectCallBack(selectCountry);
        fragmentStack.add(countryFragment);
        showFragment(countryFragment);
    }




    public void showEmailLogin() {
        if (emailLoginFragment == null) {
            emailLoginFragment = new EmailLoginFragment();
            emailLoginFragment.setLoginActivity(this);
        }
        emailLoginFragment.setAccount(account);
        emailLoginFragment.setLoginType(loginType);
        fragmentStack.add(emailLoginFragment);
        showFragment(emailLoginFragment);
    }

    public void showForgetEmail() {
        if (forgetEmailFragment == null) {
            forgetEmailFragment = new ForgetEmailFragment();
            forgetEmailFragment.setLoginActivity(this);
        }
        fragmentStack.add(forgetEmailFragment);
        showFragment(forgetEmailFragment);
    }

    private void showPerfectUserInfo() {
        // A new page for each show: a page fills its views from its user once, and keeps their text.
        perfectUserInfoFragment = new PerfectUserInfoFragment();
        perfectUserInfoFragment.setActivity(this);
        perfectUserInfoFragment.setUser2(getApp().getCurrentUser());
        fragmentStack.add(perfectUserInfoFragment);
        showFragment(perfectUserInfoFragment);
    }

    private void showCurrencySet() {
        if (currencySetFragment == null) {
            currencySetFragment = new CurrencySetFragment();
            currencySetFragment.setActivity(this);
        }
        fragmentStack.add(currencySetFragment);
        showFragment(currencySetFragment);
    }

    /**
     * Reused page; the type and the three strings are set before each show and overwrite those of
     * any earlier show.
     */
    private void showBindPhone(int type, String phoneNumber, String full_name, String areaCode) {
        if (bindPhoneFragment == null) {
            bindPhoneFragment = new BindPhoneFragment();
            bindPhoneFragment.setActivity(this);
        }

        bindPhoneFragment.setType(type);
        bindPhoneFragment.setRemoteAvatar(phoneNumber);
        bindPhoneFragment.setFull_name(full_name);
        bindPhoneFragment.setThirdPartyAccount(areaCode);
        fragmentStack.add(bindPhoneFragment);
        showFragment(bindPhoneFragment);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread whatever thread posted it; the activity is first
     * brought to the top so the page appears above any screen opened from here.
     */
    public void onEventMainThread(BindPhone event) {
        bringToFront();
        showBindPhone(event.getType(), event.getPhoneNumber(), event.getFull_name(), event.getAreaCode());
    }
    /**
     * Same pattern for a requested start page; showStartPage lists the accepted values.
     */
    public void onEventMainThread(StartPage event) {
        bringToFront();
        showStartPage(event.getPage());
    }

    /**
     * A sign-in begun on a screen above this one (a registration or binding screen) goes on here,
     * so those screens close.
     */
    private void bringToFront() {
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Event other screens post to open a start page here; page takes the values showStartPage
     * accepts.
     */
    public static class StartPage {
        String page;

        public StartPage(String page) {
            this.page = page;
        }

        public String getPage() {
            return page;
        }
    }

    /**
     * Event carrying what the phone-binding page needs; its fields go unchanged to showBindPhone.
     */
    public static class BindPhone {
        private String phoneNumber;
        private String full_name;
        private String areaCode;
        private int type;

        public BindPhone(int type, String phoneNumber, String full_name, String areaCode) {
            this.type = type;
            this.phoneNumber = phoneNumber;
            this.full_name = full_name;
            this.areaCode = areaCode;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getFull_name() {
            return full_name;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The layout fills the screen; no toolbar over it.
     */
    @Override
    protected boolean hasToolbar() {
        return false;
    }
}
