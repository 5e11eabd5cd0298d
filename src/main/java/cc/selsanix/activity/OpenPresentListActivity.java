/*
 * Shows one gift's details: the sender in a header fragment, plus a row with the reward user's
 * name, avatar, gender icon, the amount in the viewer's currency and the time. initData may first
 * show a profit-share tip, then either takes a PresentModule from the intent or fetches one by
 * present_id and renders it when the reply arrives. showPresent works out the description and
 * displayed amount and loads profiles through ProfileManager when they are not cached, and
 * showUserInfo paints the row.
 */
package cc.selsanix.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.OpenPresentDialog;
import cc.selsanix.component.ProfitShareTipDialog;
import cc.selsanix.datacenter.model.PresentModule;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.fragment.PresentTopFragment;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.im.model.PresentMessageElementProvider;
import cc.selsanix.utils.DataCallBack;
import cc.selsanix.utils.ProfileManager;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.StringUtil;

import com.bumptech.glide.Glide;

import rx.Subscription;

/**
 * 小礼金详情
 */
public class OpenPresentListActivity extends BaseActivity {

    private String presentId;

    private TextView nameText;
    private TextView timeText;
    private TextView valueText;

    /**
     * Set only when the intent carries a PresentModule parcelable; otherwise it stays null and the
     * data comes through the network callback instead.
     */
    private PresentModule presentModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_list);
    }

    @Override
    public void initData() {
        String action = getIntent().getAction();

        // The tip applies only to the open present action with a version extra. It shows while the
        // show flag is still true (its default) or when the incoming version is above the stored
        // one; for example, stored "0" and version 2 shows it. The flag is cleared before showing,
        // so later visits depend on the version alone. A stored version that is not an integer
        // makes Integer.valueOf throw.
        if ("open present".equals(action)
                && getIntent().hasExtra("present percent tip verion")) {
            long version = getIntent().getLongExtra("present percent tip verion", 0);
            String localVersion = SharedPreferencesUtil.getString(this,
                    ProfitShareTipDialog.REWARDTIP_VERSION, "0");
            boolean showTip = SharedPreferencesUtil.getBoolean(this, PresentMessageElementProvider.KEY_SHOW_PROFIT_TIP, true);
            if (showTip || version > Integer.valueOf(localVersion)) {
                SharedPreferencesUtil.putBoolean(this, PresentMessageElementProvider.KEY_SHOW_PROFIT_TIP, false);
                ProfitShareTipDialog tipDialog = new ProfitShareTipDialog();
                tipDialog.show(getSupportFragmentManager(), OpenPresentDialog.TAG);
            }
        }

        presentId = getIntent().getStringExtra("present_id");

        if (getIntent().hasExtra("PresentModule")){
            presentModule = getIntent().getParcelableExtra("PresentModule");
        } else {
            // The fetch uses the base class's show and dismiss loading actions, and its
            // subscription is kept with the others in subscriptions.
            Subscription subscription = NetworkManager.getInstance().checkOpenPresent(presentId,showLoadingAction,dismissLoadingAction).subscribe(new HttpResponseSubscriber<PresentModule>() {
                @Override
                public void onSuccess(final PresentModule presentModule) {
                    showPresent(presentModule);
                }
            });

            subscriptions.add(subscription);
        }
    }

    private void showPresent(final PresentModule presentModule) {
        try {

            final String user_id = presentModule.getUser_id() + "";
            final int reward_user_id = presentModule.getReward_user_id();
            String description = presentModule.getContent();
            // A missing description, or one that arrived as the literal text null, is replaced
            // with a default string.
            if (StringUtil.isEmpty(description) || description.equals("null")) {
                description = getResources().getString(R.string.good_to_hurry_up);
            }

            final double amount_initative = presentModule.getAmount_initative();
            // 发送者本人看到的是主动金额
            double amount_passive = presentModule.getAmount_passive();
            // The sender's own view swaps in the active amount: with passive 1.0 and active 5.0,
            // the sender sees 5.0 and anyone else sees 1.0.
            if (user_id.equals(SelsaNixApp.instance.getCurrentUser().getUser_id())) {
                amount_passive = amount_initative;
            }

            String btcNum = "$" + amount_passive;
            // The prefix is ￥ for a CNY user and $ for every other currency, so 5.0 becomes ￥5.0
            // or $5.0.
            if (SelsaNixApp.instance.getCurrentUser().getCurrency().equals("CNY")) {
                btcNum = "￥" + amount_passive;
            }

            final String currentTime = presentModule.getUpdated_at();

            // The header uses the sender's cached profile and falls back to the current user when
            // none is cached.
            User user = ProfileManager.getInstance().getCachedUser("" + user_id);
            if (null == user) {
                user = SelsaNixApp.instance.getCurrentUser();
            }
            final PresentTopFragment topDialogFragment = (PresentTopFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_header);
            final String finalDescription = description;
            if (user != null) {
                topDialogFragment.showRewardMessage(user, finalDescription);
            } else {
                ProfileManager.getInstance().loadUser("" + reward_user_id, new DataCallBack<User>() {
                    @Override
                    public void onError(String exception) {
                        onLoadFailed();
                    }

                    @Override
                    public void onSuccess(User result) {
                        topDialogFragment.showRewardMessage(result, finalDescription);
                    }
                });
            }

            // The row shows the reward user. When that profile is not cached it is loaded and
            // showUserInfo runs again on success; the direct call below then does nothing, because
            // showUserInfo skips a null user.
            User rewardUser = ProfileManager.getInstance().getCachedUser("" + reward_user_id);
            final String finalBtcNum = btcNum;
            if (rewardUser == null){
                ProfileManager.getInstance().loadUser("" + reward_user_id, new DataCallBack<User>() {
                    @Override
                    public void onError(String exception) {
                        onLoadFailed();
                    }

                    @Override
                    public void onSuccess(User result) {
                        showUserInfo(result, finalBtcNum, currentTime);
                    }
                });
            }
            showUserInfo(rewardUser,btcNum,currentTime);


        } catch (Exception e) {
            // Any exception while rendering is only printed, and the views keep whatever they
            // already showed.
            e.printStackTrace();
        }
    }

    private void showUserInfo(User result, String finalBtcNum, String currentTime) {
        if (result != null) {
            nameText.setText(result.getFull_name());
            valueText.setText(finalBtcNum);
            if (currentTime != null) {
                timeText.setText(currentTime);
            }

            ImageView userHeadImageView = (ImageView) findViewById(R.id.item_user_head_pic);
            Glide.with(getApplicationContext())
                    .load(result.getAvatar_original())
                    .error(R.drawable.default_avatar_user).into(userHeadImageView);

            Drawable rightGender = null;
            // Gender 1 picks the male drawable and -1 the female one; any other value shows no
            // icon.
            if (result.getGender() == 1) {
                rightGender = getResources().getDrawable(R.drawable.male);
            } else if (result.getGender() == -1) {
                rightGender = getResources().getDrawable(R.drawable.female);
            }

            if (null != rightGender) {
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its minimum size first.
                rightGender.setBounds(0, 0, rightGender.getMinimumWidth(), rightGender.getMinimumHeight());
                nameText.setCompoundDrawables(null, null, rightGender, null);
            }
        }
    }

    @Override
    public void initView() {
        nameText = (TextView) findViewById(R.id.tv_name);
        timeText = (TextView) findViewById(R.id.tv_time);
        valueText = (TextView) findViewById(R.id.tv_value);
        // Renders from presentModule, which is only set at this point when initData took it from
        // the intent.
        showPresent(presentModule);
    }



    @Override
    public void onClick(View v) {

    }


}
