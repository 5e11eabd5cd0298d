package cc.selsanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.component.MyTabHost;
import cc.selsanix.presenter.LoginPresenter;
import cc.selsanix.presenter.OtherAccountLoginPresenter;
import cc.selsanix.presenter.PhoneGetCodePresenter;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.StringUtil;

import java.util.HashMap;

/**
 * Phone login screen with two tabs: tab 0 uses a verification code and tab 1 uses a password. It
 * also offers third-party and email login.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, SelectPhoneCountryFragment.SelectCountryCallBack {

    private View rootView;
    private LoginActivity loginActivity;
    private LoginPresenter loginPresenter;
    private OtherAccountLoginPresenter otherAccountPresenter;
    private PhoneGetCodePresenter phoneCodePresenter;
    private TextView telPrefix;
    private TextView countryName;
    private TextView agreementText;
    private Button getCodeButton;
    private Button loginButton;
    private EditText codeEdit;
    private EditText phoneEdit;

    private MyTabHost tabHost;
    private String url;
    /**
     * Mirrors the selected tab index: 0 is code login, 1 is password login.
     */
    private int type = 0;
    /**
     * account and loginType must be set through their setters before the view is created to take
     * effect. The phone field is prefilled only when loginType is "1".
     */
    String account = "";
    String loginType = "";

    public void setLoginActivity(LoginActivity activity) {
        this.loginActivity = activity;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.login_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is reused, so this block runs once. Later view creations keep the existing
        // presenters and listeners.
        if (tabHost == null) {

            countryName = (TextView) view.findViewById(R.id.countryName);
            telPrefix = (TextView) view.findViewById(R.id.telPrefix);
            agreementText = (TextView) view.findViewById(R.id.xieyi);
            getCodeButton = (Button) view.findViewById(R.id.getCode);
            loginButton = (Button) view.findViewById(R.id.login);
            phoneEdit=(EditText)view.findViewById(R.id.phone);
            if ("1".equals(loginType) && !StringUtil.isEmpty(account))
                phoneEdit.setText(account);
            codeEdit = (EditText) view.findViewById(R.id.vCode);

            phoneCodePresenter = new PhoneGetCodePresenter(loginActivity, countryName, telPrefix, getCodeButton, phoneEdit, codeEdit);

            loginPresenter = new LoginPresenter(loginActivity);
            otherAccountPresenter = new OtherAccountLoginPresenter(loginActivity);

            tabHost = (MyTabHost) view.findViewById(R.id.tab_host);
            tabHost.setTextSize(15);
            tabHost.addTitle(getString(R.string.phone_code));
            tabHost.addTitle(getString(R.string.phone_psw));
            tabHost.setOnTabChangedListener(new MyTabHost.OnTabChangedListener() {
                @Override
                public void onTabChanged(int index) {
                    // The shared field is cleared on every switch so a typed code is never sent as
                    // a password or the reverse. The password variation masks the input.
                    type = index;
                    switch (index) {
                        case 0:
                            getCodeButton.setVisibility(View.VISIBLE);
                            loginButton.setText(getString(R.string.phone_code_login));
                            codeEdit.setHint(getString(R.string.hint_code));
                            codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                            codeEdit.setText("");
                            break;

                        case 1:
                            getCodeButton.setVisibility(View.GONE);
                            loginButton.setText(getString(R.string.login));
                            codeEdit.setHint(getString(R.string.hint_psw));
                            codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            codeEdit.setText("");
                            break;
                    }
                }
            });

            //第三方登陆的添加监听器
            view.findViewById(R.id.wechat).setOnClickListener(this);
            view.findViewById(R.id.facebook).setOnClickListener(this);
            view.findViewById(R.id.telPrefix).setOnClickListener(this);
            view.findViewById(R.id.getCode).setOnClickListener(this);
            view.findViewById(R.id.email_login).setOnClickListener(this);
            view.findViewById(R.id.login).setOnClickListener(this);
            //协议监听器
            agreementText.setOnClickListener(this);
            String prefix = getString(R.string.read_xieyi);
            String str = getString(R.string.selsanix_agreement);
            url = getString(R.string.label_selsanix_url);
            // Only the agreement name is underlined, but a click anywhere on the text opens the
            // agreement page.
            agreementText.setText(Html.fromHtml(prefix + "<u>" + str + "</u>"));


            countryName.setText(phoneCodePresenter.getName());
            // Same "+ code" format as refreshCountry.
            telPrefix.setText("+ " + phoneCodePresenter.getCode() );
        }
    }

    private void refreshCountry() {
        countryName.setText(phoneCodePresenter.getName());
        telPrefix.setText("+" + " " + phoneCodePresenter.getCode());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                if (type == 0)
                    loginPresenter.loginWithPhoneCode(phoneCodePresenter.getCode() + "-" + phoneEdit.getText().toString().trim(), codeEdit.getText().toString());
                else
                    loginPresenter.loginWithPassword(phoneCodePresenter.getCode() + "-" + phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), "1");
                break;
            case R.id.xieyi:
                loginActivity.openActivity(WebActivity.class, "url", url);
                break;
            case R.id.wechat:
                MobclickAgentEvent.onEvent(loginActivity,"wechat_login");
                otherAccountPresenter.loginWithPlatform(3);
                break;
            case R.id.facebook:
                MobclickAgentEvent.onEvent(loginActivity,"fb_login");
                otherAccountPresenter.loginWithPlatform(4);
                break;
            case R.id.email_login:
                MobclickAgentEvent.onEvent(loginActivity,"enter_email_login");
                loginActivity.showEmailLogin();
                break;
            case R.id.telPrefix:
                loginActivity.showPhoneCountrySelect(this);
                break;
            case R.id.getCode:
                phoneCodePresenter.sendCode();
                break;
        }
    }

    @Override
    public void onCountrySelected(HashMap<String, Object> map) {
        // Closes the country selection first, then updates the presenter. The map must hold a
        // HashMap under "rules" and Strings under "name", "code" and "id", or the casts throw.
        loginActivity.onBackPressed();
        phoneCodePresenter.setRules((HashMap) map.get("rules"));
        phoneCodePresenter.setName((String) map.get("name"));
        phoneCodePresenter.setCode((String) map.get("code"));
        phoneCodePresenter.setId((String) map.get("id"));
        refreshCountry();
    }
    public void setAccount(String account) {
        this.account = account;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

}
