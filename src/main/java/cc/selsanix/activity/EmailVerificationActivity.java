/*
 * Tells the user that a verification email was sent to the address passed in. It offers to
 * continue to the main screen or to log in with the email and password carried in the launch
 * intent.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.LoginPresenter;

public class EmailVerificationActivity extends BaseActivity {
    private String email, password;
    private LoginPresenter loginPresenter;

    private TextView tipsText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emai_verification);
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onLoadComplete() {

    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    public void initData() {
        // Read here so that initView can put the email into the tips text; missing extras give
        // null.
        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");
    }

    @Override
    public void initView() {
        setToolbarTitle(getString(R.string.email_verification));
        tipsText = (TextView) findViewById(R.id.tips);
        String content = String.format(getString(R.string.verification_email_tips), email);
        tipsText.setText(content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                launchActivity(MainActivity.class);
                break;
            case R.id.login:
                // The login is attempted with remember set to true and "2" as the third argument.
                loginPresenter.setRemember(true);
                loginPresenter.loginWithPassword(email, password, "2");
                break;
        }
    }
}
