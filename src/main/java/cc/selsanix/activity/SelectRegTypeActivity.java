/*
 * Lets a new user pick a registration route. Two buttons start a third-party login through the
 * presenter with platform codes 3 and 4. An "other" row expands or collapses the phone and email
 * options. The online config parameter "hide_email_reg", read in initData, decides whether the
 * email option may appear, and a value of "1" keeps it hidden. The remaining buttons open the
 * phone or email registration screens, the login screen, or the agreement page in WebActivity.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.OtherAccountLoginPresenter;
import cc.selsanix.utils.StringUtil;

import com.umeng.onlineconfig.OnlineConfigAgent;

public class SelectRegTypeActivity extends BaseActivity{
    private OtherAccountLoginPresenter presenter;
    private ImageView moreIcon;
    private View telRegView;
    private View emailRegView;

    /**
     * expanded starts false, so the first otherReg click shows the rows, and each click flips it.
     */
    private boolean expanded = false;
    private boolean emailRegEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_reg_type_activity);
        presenter = new OtherAccountLoginPresenter(this);
    }

    @Override
    protected boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected boolean showsBackButton() {
        return true;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public void initData() {
        String value = OnlineConfigAgent.getInstance().getConfigParams(this, "hide_email_reg");
        // Any value other than exactly "1", including a missing parameter, leaves email
        // registration enabled.
        if (!StringUtil.isEmpty(value) && "1".equals(value)) {
            emailRegEnabled = false;
        }
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.register));

        telRegView = rootView.findViewById(R.id.telReg);
        emailRegView = rootView.findViewById(R.id.emailReg);

        moreIcon = (ImageView)findViewById(R.id.icon_tomore);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bar_left:
                finish();
                playExitAnimation();
                break;
            case R.id.wechatReg:
                presenter.loginWithPlatform(3);
                break;
            case R.id.facebookReg:
                presenter.loginWithPlatform(4);
                break;
            case R.id.otherReg:
                if (expanded) {
                    // Collapsing hides both rows whatever emailRegEnabled is; hiding an already
                    // hidden email row changes nothing.
                    telRegView.setVisibility(View.GONE);
                    emailRegView.setVisibility(View.GONE);
                    moreIcon.setImageResource(R.mipmap.icon_tomore);
                }
                else {
                    telRegView.setVisibility(View.VISIBLE);
                    // With email registration disabled, expanding shows only the phone row.
                    if (emailRegEnabled) {
                        emailRegView.setVisibility(View.VISIBLE);
                    }
                    moreIcon.setImageResource(R.mipmap.icon_up);
                }
                expanded = !expanded;
                break;
            case R.id.telReg:
                openActivity(PhoneRegActivity.class);
                break;
            case R.id.emailReg:
                openActivity(EmailRegActivity.class);
                break;
            case R.id.toLogin:
                openActivity(LoginActivity.class);
                break;
            case R.id.agreement:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", getString(R.string.label_selsanix_url));
                openActivity(intent);
                break;
        }
    }
}
