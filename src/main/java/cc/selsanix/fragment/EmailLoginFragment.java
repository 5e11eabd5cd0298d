/*
 * Email and password login screen driven by its host LoginActivity. The host must call
 * setLoginActivity before the view is first created, because the presenter is built from it then.
 * It must call setAccount and setLoginType before onViewCreated for the account to be prefilled. A
 * single click switch handles toggling password visibility, submitting to LoginPresenter, opening
 * the forgot-email screen and going back.
 */
package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cc.selsanix.R;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.presenter.LoginPresenter;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.StringUtil;

public class EmailLoginFragment extends BaseFragment implements View.OnClickListener {

    private LoginActivity loginActivity;
    private EditText accountInput, passwordInput;
    private LoginPresenter loginPresenter;
    private ImageView showPasswordButton;

    private boolean passwordVisible = false;

    private View rootView;
    private String account;

    /**
     * Empty by default, so no prefill happens unless setLoginType is called.
     */
    String loginType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation, so inflation and presenter creation happen
        // once per fragment instance and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.email_fragment, null);
            loginPresenter = new LoginPresenter(loginActivity);

        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountInput = (EditText) view.findViewById(R.id.userName);
        passwordInput = (EditText) view.findViewById(R.id.password);
        showPasswordButton = (ImageView) view.findViewById(R.id.showPwdIm);
        view.findViewById(R.id.forget_password).setOnClickListener(this);
        view.findViewById(R.id.login).setOnClickListener(this);
        view.findViewById(R.id.showPwdIm).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        // Prefills only when an account was given and the login type is "2", the same value this
        // screen sends with its login request.
        if (!StringUtil.isEmpty(account) && "2".equals(loginType)) {
            accountInput.setText(account);
        }

    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showPwdIm:
                // passwordVisible holds the state before the click. When visible, the input goes
                // back to masked with the closed icon; when hidden, it switches to plain text with
                // the open icon. The flag flips afterwards.
                if (passwordVisible) {
                    showPasswordButton.setImageResource(R.mipmap.close);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {

                    showPasswordButton.setImageResource(R.mipmap.open);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                passwordInput.postInvalidate();
                passwordVisible = !passwordVisible;

                break;
            case R.id.login:
                MobclickAgentEvent.onEvent(loginActivity, "email_login");
                // Sends the field text as typed, untrimmed, with login type "2".
                loginPresenter.loginWithPassword(accountInput.getText().toString(),
                        passwordInput.getText().toString(), "2");
                break;
            case R.id.forget_password:
                loginActivity.showForgetEmail();

                break;
            case R.id.back:
                loginActivity.onBackPressed();
                break;

        }

    }


    public void setAccount(String account) {
        this.account = account;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
