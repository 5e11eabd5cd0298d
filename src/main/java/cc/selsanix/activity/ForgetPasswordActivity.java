/*
 * Offers two ways to recover a password, opening the phone flow or the email flow depending on
 * which view is tapped.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
    }

    @Override
    public void onPresenterReady() {

    }

    @Override
    protected void onPauseCleanup() {

    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        setToolbarTitle(getString(R.string.find_psw));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_phone:
                // The "forget" reset_type makes ForgetPhoneActivity go on to
                // ResetPasswordActivity.
                startActivityWithExtra(ForgetPhoneActivity.class, "reset_type", "forget");
                break;
            case R.id.forget_email:
                startActivity(ForgetEmailActivity.class);
                break;
        }
    }
}
