/*
 * Builds the profile tab. It binds the profile layout and switches it between a logged-out layout
 * and a logged-in layout driven by a User. Each row's tap goes either to login or to a destination
 * screen or web page. currentUser is the shared state: initViews reads it from the host
 * MainActivity, UpdateProfileEvent replaces it, and refreshUserView redraws from it. onResume
 * fetches balance and follow and fan counts through loadUserExtra, and may show a one-time guide
 * dialog. The auth row chains checkUserAuthStatus, handleAuthStatus and, when the type dialog
 * opens, onSelectType; these build token-bearing URLs for WebActivity.
 */
package cc.selsanix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.AccountSecurityActivity;
import cc.selsanix.activity.FansListActivity;
import cc.selsanix.activity.FollowActivity;
import cc.selsanix.activity.InvitationActivity;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.MyConcernedTopicActivity;
import cc.selsanix.activity.OrderCourseListActivity;
import cc.selsanix.activity.SetingActivity;
import cc.selsanix.activity.SettingPassword;
import cc.selsanix.activity.UserInfoEditActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.component.ImageDialog;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.SelectAuthTypeDialog;
import cc.selsanix.datacenter.model.CacheData;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.OnLineConfigUtil;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.UserUtil;
import cc.selsanix.utils.UserAuthIconUtil;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;

import de.greenrobot.event.EventBus;

import java.util.Map;

import rx.Subscription;

/**
 * The fragment is the click listener for every tappable row and the listener for the auth type
 * dialog, so both routes end in this class.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, SelectAuthTypeDialog.SelectAuthDialogListener {

    private CircleImageView mAvatar;
    private RelativeLayout accountRow;
    private TextView mName;
    private TextView titleText, followCountText, fansCountText;
    private TextView toLogonLabel, topTipsText;
    private LinearLayout accountLayout, loginTipsLayout;
    private RelativeLayout walletLayout, inviteLayout, settingLayout, concernTopicLayout;
    private ImageView walletIcon, userEditIcon, authIcon, inviteIcon, settingIcon, newsFansIcon, rightArrow;
    private TextView walletText, balanceText;
    /**
     * A null value selects the logged-out layout in refreshUserView and the login redirect in the
     * click cases that test it.
     */
    User currentUser = null;
    CacheData cacheData = null;
    private RelativeLayout feedbackLayout;
    private ImageView feedbackIcon;

    private View courseLine, inviteLine, courseLayout;

    /**
     * SharedPreferences key whose boolean defaults to true until the guide has been shown once;
     * onResume reads and clears it.
     */
    private String courseTipKey = "my_course";

    /**
     * Set from remote config in onViewCreated before initViews reads it, since initViews decides
     * the invite row's visibility only once.
     */
    private boolean invitationVisible = false;

    /**
     * Assigned in refreshUserView; onResume, checkUserAuthStatus and the auth handlers rely on it
     * being set by then.
     */
    private BaseActivity baseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment starts again, so the isRegistered check keeps a
        // second registration from being attempted after the first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the exact string "1" turns the invite row on; null, empty or any other value leaves
        // the row at the layout's own visibility.
        String show_invitation = OnLineConfigUtil.getConfigValue(getContext(), "show_invitation");

        if (!StringUtil.isEmpty(show_invitation) && "1".equals(show_invitation)) {
            invitationVisible = true;
        }

        initViews(view);
    }

    private void initViews(View rootView) {
        mAvatar = (CircleImageView) rootView.findViewById(R.id.avatar);
        mAvatar.setOnClickListener(this);
        accountRow = (RelativeLayout) rootView.findViewById(R.id.accoutRl);
        accountRow.setOnClickListener(this);
        mName = (TextView) rootView.findViewById(R.id.name);
        titleText = (TextView) rootView.findViewById(R.id.title);

        followCountText = (TextView) rootView.findViewById(R.id.follow_count);
        fansCountText = (TextView) rootView.findViewById(R.id.fans_count);

        toLogonLabel = (TextView) rootView.findViewById(R.id.to_logon_label);
        topTipsText = (TextView) rootView.findViewById(R.id.top_tips);

        accountLayout = (LinearLayout) rootView.findViewById(R.id.maccountlayout);
        loginTipsLayout = (LinearLayout) rootView.findViewById(R.id.tipsLogin);
        loginTipsLayout.setOnClickListener(this);
        walletLayout = (RelativeLayout) rootView.findViewById(R.id.walletlayout);
        walletIcon = (ImageView) rootView.findViewById(R.id.wallet);
        userEditIcon = (ImageView) rootView.findViewById(R.id.user_edit);
        authIcon = (ImageView) rootView.findViewById(R.id.auth_icon);
        walletText = (TextView) rootView.findViewById(R.id.mywallet);
        rightArrow = (ImageView) rootView.findViewById(R.id.rightarrow);

        courseLine = rootView.findViewById(R.id.courseLayout_line);
        courseLayout = rootView.findViewById(R.id.courseLayout);
        courseLayout.setOnClickListener(this);

        concernTopicLayout = (RelativeLayout) rootView.findViewById(R.id.concernTopicLayout);
        concernTopicLayout.setOnClickListener(this);

        // The auth, rating, fans and follow rows are wired for clicks only and are not kept in
        // fields.
        rootView.findViewById(R.id.auth_layout).setOnClickListener(this);

        rootView.findViewById(R.id.app_pinjialayout).setOnClickListener(this);

        rootView.findViewById(R.id.fansLayout).setOnClickListener(this);

        rootView.findViewById(R.id.followLayout).setOnClickListener(this);

        topTipsText.setOnClickListener(this);

        inviteLayout = (RelativeLayout) rootView.findViewById(R.id.invitelayout);
        inviteLine = rootView.findViewById(R.id.invite_line);
        if (invitationVisible) {
            inviteLayout.setVisibility(View.VISIBLE);
            inviteLine.setVisibility(View.VISIBLE);
        }
        inviteIcon = (ImageView) rootView.findViewById(R.id.invite);
        newsFansIcon = (ImageView) rootView.findViewById(R.id.news_fans);

        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.feekbacklayout);
        feedbackIcon = (ImageView) rootView.findViewById(R.id.feekback);

        settingLayout = (RelativeLayout) rootView.findViewById(R.id.settinglayout);
        settingIcon = (ImageView) rootView.findViewById(R.id.setting);
        balanceText = (TextView) rootView.findViewById(R.id.balance);

        settingLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);

        rootView.findViewById(R.id.order_course_line).setOnClickListener(this);

        // The host must be a MainActivity, or the cast throws ClassCastException. The user is read
        // once here and is later changed only by UpdateProfileEvent.
        currentUser = ((MainActivity) getActivity()).getApp().getCurrentUser();

        titleText.setText(getString(R.string.title_activity_user_info_main));

        // Draws the first state without network data; counts and balance arrive later from
        // loadUserExtra in onResume.
        refreshUserView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requests extra data only when both a user and a token exist; otherwise no request is made
     * and the balance and count texts keep their previous values.
     */
    private void loadUserExtra() {
        if (currentUser != null && (SelsaNixApp.instance.getToken() != null)) {
            NetworkManager.getInstance().getUserExtra().subscribe(new HttpResponseSubscriber<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> stringStringMap) {
                    // currentUser can become null between request and response if an
                    // UpdateProfileEvent arrives with no user, so this check keeps account data
                    // off a logged-out screen.
                    if (currentUser == null) {
                        return;
                    }
                    // The currency symbol is prefixed to the raw balance string; a symbol "$" and
                    // a balance "12.50" give "$12.50".
                    balanceText.setText(UserUtil.getCurrencySymbol(currentUser.getCurrency()) + stringStringMap.get("balance"));
                    followCountText.setText(stringStringMap.get("follow_num"));
                    fansCountText.setText(stringStringMap.get("fans_num"));
                }
            });
        }
    }

    /**
     * Stores the host activity for later use, then sets the same group of visibilities in each
     * branch, so the method can be rerun after a user change without leaving views from the other
     * state.
     */
    private void refreshUserView() {

        baseActivity = ((BaseActivity) getActivity());
        if (currentUser == null) {
            accountLayout.setVisibility(View.GONE);
            loginTipsLayout.setVisibility(View.VISIBLE);
            userEditIcon.setVisibility(View.GONE);
            toLogonLabel.setVisibility(View.VISIBLE);
            mAvatar.setImageResource(R.drawable.default_avatar);
            courseLayout.setVisibility(View.GONE);
            courseLine.setVisibility(View.GONE);
            authIcon.setVisibility(View.GONE);
            topTipsText.setVisibility(View.GONE);
        } else {
            accountLayout.setVisibility(View.VISIBLE);
            loginTipsLayout.setVisibility(View.GONE);
            userEditIcon.setVisibility(View.VISIBLE);
            toLogonLabel.setVisibility(View.GONE);

            // A failed avatar load for a logged-in user falls back to default_avatar_user, while
            // the logged-out branch shows default_avatar.
            Glide.with(this).load(currentUser
                    .getAvatar_small()).error(R.drawable.default_avatar_user).into(mAvatar);

            mName.setText(currentUser.getFull_name());

            // Only auth_identity 1 shows the course management row, its divider and the auth
            // badge, whose image UserAuthIconUtil picks from the user.
            if (currentUser.getAuth_identity() == 1) {
                courseLayout.setVisibility(View.VISIBLE);
                courseLine.setVisibility(View.VISIBLE);
                authIcon.setVisibility(View.VISIBLE);

                UserAuthIconUtil.showAuthIcon(getContext(), currentUser, authIcon);
            } else {
                authIcon.setVisibility(View.GONE);
                courseLayout.setVisibility(View.GONE);
                courseLine.setVisibility(View.GONE);
            }

            // Any non-empty perfect_status shows the tip bar. "need_set_password" and
            // "need_update_profile" set its text; any other value shows the bar with whatever text
            // it already holds.
            if (!StringUtil.isEmpty(currentUser.getPerfect_status())) {
                topTipsText.setVisibility(View.VISIBLE);
                if ("need_set_password".equals(currentUser.getPerfect_status())) {
                    topTipsText.setText(getString(R.string.no_password));
                } else if ("need_update_profile".equals(currentUser.getPerfect_status())) {
                    topTipsText.setText(getString(R.string.update_user_info));
                }
            } else {
                topTipsText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // courseLayout is non-null only after initViews, which set baseActivity through
        // refreshUserView, so the isFinishing call has a value. getUserVisibleHint limits the
        // guide to when this tab is the visible page.
        if (courseLayout != null && getUserVisibleHint()) {
            if (SharedPreferencesUtil.getBoolean(getActivity(), courseTipKey, true) && !baseActivity.isFinishing()) {
                // The flag is cleared before the dialog is shown, so the guide appears only the
                // first time.
                SharedPreferencesUtil.putBoolean(getActivity(), courseTipKey, false);
                showTips();
            }
        }

        // Refetches on every resume, so counts and balance update after returning from other
        // screens.
        loadUserExtra();


        // Asks MessageManager to recompute the unread message total each time the tab resumes.
        MessageManager.getInstance().updateTotalUnreadMessageCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adds the guide ImageDialog to the child fragment manager under the tag "PImageDialog".
     * commitAllowingStateLoss keeps the commit from throwing if the activity state has already
     * been saved.
     */
    private void showTips() {
        String resText = "";
        ImageDialog newFragment = ImageDialog.getInstance(resText, R.mipmap.guide_image_mine, 3);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(newFragment, "PImageDialog");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.accoutRl: {
                if (currentUser == null) {
                    ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                } else {
                    ((BaseActivity) getActivity()).openActivity(UserInfoEditActivity.class);
                }
                break;
            }

            case R.id.avatar: {
                if (currentUser == null) {
                    ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                    return;
                }

                intent = new Intent(getActivity(), WebActivity.class);
                // A user id of 42 gives USER_HOME_URL + "/42".
                intent.putExtra("url", HttpConstants.USER_HOME_URL + "/" + currentUser.getUser_id());
                ((BaseActivity) getActivity()).startIntent(intent);
                break;
            }

            case R.id.tipsLogin: {
                ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                break;
            }

            case R.id.top_tips: {
                // The bar is visible only when currentUser is non-null, so this status check picks
                // the screen matching the text refreshUserView set. An unknown status opens
                // nothing.
                if ("need_set_password".equals(currentUser.getPerfect_status())
                        ) {
                    ((BaseActivity) getActivity()).openActivity(SettingPassword.class);
                } else if ("need_update_profile".equals(currentUser.getPerfect_status())
                        ) {
                    ((BaseActivity) getActivity()).openActivity(UserInfoEditActivity.class);
                }
                break;
            }

            case R.id.walletlayout: {
                // Reads the user from the app instance rather than the field and also requires a
                // token, since the wallet URL carries the access token as a query parameter.
                User currentUser = SelsaNixApp.instance.getCurrentUser();
                if (currentUser == null || SelsaNixApp.instance.getToken() == null) {
                    ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                    return;
                }

                intent = new Intent(getActivity(), WebActivity.class);
                // A token T gives WALLET_URL + "?access_token=T".
                intent.putExtra("url", HttpConstants.WALLET_URL + "?access_token=" + SelsaNixApp.instance.getToken().getAccessToken());
                ((BaseActivity) getActivity()).startIntent(intent);
                break;
            }

            case R.id.order_course_line: {
                if (currentUser == null) {
                    ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                } else {
                    ((BaseActivity) getActivity()).openActivity(OrderCourseListActivity.class);
                }
                break;
            }
            case R.id.courseLayout: {
                // The analytics event fires before the login check, so it is recorded for
                // logged-out taps too.
                MobclickAgentEvent.onEvent(getContext(), "enter_course_manage");

                if (currentUser == null) {
                    ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                    return;
                }

                intent = new Intent(getActivity(), WebActivity.class);

                // mode=app comes first so the token can follow with "&". User 42 and token T give
                // COURSE_MANAGE_URL + "/42?mode=app&access_token=T"; without a token the URL ends
                // at mode=app.
                String url = HttpConstants.COURSE_MANAGE_URL + "/" + currentUser.getUser_id() + "?mode" + "=" + "app";

                if (SelsaNixApp.instance.getToken() != null) {
                    url += "&access_token=" + SelsaNixApp.instance.getToken().getAccessToken();
                }
                intent.putExtra("url", url);
                ((BaseActivity) getActivity()).startIntent(intent);
                break;
            }

            case R.id.concernTopicLayout: {
                if (currentUser == null) {
                    ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                } else {
                    ((BaseActivity) getActivity()).openActivity(MyConcernedTopicActivity.class);
                }
                break;
            }
            case R.id.followLayout: {
                if (currentUser == null) {
                    ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                } else {
                    ((BaseActivity) getActivity()).openActivity(FollowActivity.class);
                }
                break;
            }
            case R.id.fansLayout: {
                if (currentUser == null) {
                    ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                } else {
                    ((BaseActivity) getActivity()).openActivity(FansListActivity.class);
                }
                break;
            }

            case R.id.auth_layout: {
                if (currentUser == null) {
                    ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                } else {
                    // Logged-in taps ask the server for the auth status before anything opens.
                    checkUserAuthStatus();
                }
                break;
            }

            case R.id.invitelayout: {
                if (currentUser == null) {
                    ((BaseActivity) getActivity()).launchActivity(LoginActivity.class);
                } else {
                    ((BaseActivity) getActivity()).openActivity(InvitationActivity.class);
                }
                break;
            }

            // Feedback, rating and settings open without a login check.
            case R.id.feekbacklayout: {
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", HttpConstants.FEEDBACK_URL);
                ((BaseActivity) getActivity()).startIntent(intent);
                break;
            }

            case R.id.app_pinjialayout: {
                // A market: URI with this app's package name opens its store listing, and
                // FLAG_ACTIVITY_NEW_TASK starts that in its own task.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(marketIntent);
                break;
            }

            case R.id.settinglayout: {
                ((BaseActivity) getActivity()).openActivity(SetingActivity.class);
                break;
            }

            default:
                break;
        }
    }


    private void checkUserAuthStatus() {
        // The show and dismiss loading actions wrap the request with the activity's loading
        // indicator. The subscription is added to the activity's compositeSubscription so it is
        // held with the activity's other requests.
        Subscription subscription = NetworkManager.getInstance().userAuthStatus(baseActivity.showLoadingAction, baseActivity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onFailure(ApiException apiE) {

                    }

                    @Override
                    public void onSuccess(JsonElement jsonObject) {

                        // Expects a JSON object with an integer "status" field, which is passed
                        // unchanged to handleAuthStatus.
                        int status = jsonObject.getAsJsonObject().get("status").getAsInt();

                        handleAuthStatus(status);
                    }
                });
        baseActivity.compositeSubscription.add(subscription);
    }

    /**
     * Opens the dialog or page that matches the user's authentication status.
     */
    private void handleAuthStatus(int status) {
        Intent intent;
        String url;
        // Status 1 offers account security through a confirm dialog, and 2 asks for an auth type.
        // Status 3 opens the info page, 4 the form page, and 5 and 6 share the review page; any
        // other value does nothing. Each page URL is the base plus
        // "?access_token=<token>&is_redirect=0".
        switch (status) {
            case 1:
                baseActivity.showMessageDialog(getString(R.string.tip), getString(R.string.bind_phone), getString(R.string.bind_canel), getString(R.string.bind_cubmit), new MessageDialog.MessageDialogListener() {
                    @Override
                    public void confirm() {

                        baseActivity.openActivity(AccountSecurityActivity.class);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            case 2:
                //弹出选择认证类型的框
                SelectAuthTypeDialog dialog = new SelectAuthTypeDialog();
                // The fragment itself is the listener, so the chosen type comes back through
                // onSelectType.
                dialog.setSelectAuthDialogListener(this);
                dialog.show(baseActivity.getSupportFragmentManager(), "selectAuthTypeDialog");
                break;
            case 3:

                final String URL = HttpConstants.AUTH_INFO_URL + "?access_token=" + baseActivity.getApp().getToken().getAccessToken() + "&is_redirect=0";
                intent = new Intent(baseActivity, WebActivity.class);
                intent.putExtra("url", URL);
                baseActivity.startIntent(intent);
                break;
            case 4:
                url = HttpConstants.AUTH_FORM_URL + "?access_token=" + baseActivity.getApp().getToken().getAccessToken() + "&is_redirect=0";
                intent = new Intent(baseActivity, WebActivity.class);
                intent.putExtra("url", url);
                baseActivity.startIntent(intent);
                break;
            case 5:
            case 6:
                url = HttpConstants.AUTH_REVIEW_URL + "?access_token=" + baseActivity.getApp().getToken().getAccessToken() + "&is_redirect=0";
                intent = new Intent(baseActivity, WebActivity.class);
                intent.putExtra("url", url);
                baseActivity.startIntent(intent);
                break;
        }
    }

    @Override
    public void onSelectType(int type) {
        Intent intent;
        String url;
        switch (type) {
            case 0:
                url = HttpConstants.AUTH_FORM_URL + "?access_token=" + baseActivity.getApp().getToken().getAccessToken() + "&is_redirect=0";
                intent = new Intent(baseActivity, WebActivity.class);
                intent.putExtra("url", url);
                baseActivity.startIntent(intent);
                break;
            case 1:
                final String URL = HttpConstants.AUTH_INFO_URL + "?access_token=" + baseActivity.getApp().getToken().getAccessToken() + "&is_redirect=0";
                intent = new Intent(baseActivity, WebActivity.class);
                intent.putExtra("url", URL);
                baseActivity.startIntent(intent);
                break;
        }
    }


    /**
     * EventBus delivers this on the main thread by method name. The event's user replaces
     * currentUser, and a null user switches the screen to the logged-out layout.
     */
    public void onEventMainThread(UpdateProfileEvent event) {
        currentUser = event.user;
        refreshUserView();
    }

    public void onEventMainThread(MessageManager.NewFansEvent event) {
        // The new-fans badge visibility follows event.visible; the null check skips the update
        // when the icon is not bound.
        if (newsFansIcon != null) {
            if (event.visible) {
                newsFansIcon.setVisibility(View.VISIBLE);
            } else {
                newsFansIcon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Carries the user that onEventMainThread puts on screen; a null user means logged out there.
     */
    public static class UpdateProfileEvent {
        User user;

        public UpdateProfileEvent(User user) {
            this.user = user;
        }

    }
}
