/*
 * Shows the account's bound phone, bound email and password options, and routes taps to the
 * screens that change them. onResume asks the server for the account status each time the screen
 * returns and keeps it in status, which fills the two text rows and drives every choice in
 * onClick. Until the first answer arrives, taps on the rows do nothing. openAccountScreen decides
 * whether the phone or email screen opens directly or only after a password check, based on
 * whether a password is set.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.AccountStatue;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.StringUtil;

/**
 * Account security: the bound phone and email, and the password, as the server's account status
 * tells them on every return here. Changing the phone or email asks for the password first
 * (PasswordCheckActivity), unless the account has none yet.
 */
public class AccountSecurityActivity extends BaseActivity {
    private TextView phoneText;
    private TextView emailText;
    /**
     * Latest account status from onResume; null until the first successful answer, which is why
     * onClick returns early while it is null.
     */
    private AccountStatue status;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.account_security));
        phoneText = (TextView) findViewById(R.id.phone_text);
        emailText = (TextView) findViewById(R.id.email_text);
        findViewById(R.id.phone_row).setOnClickListener(this);
        findViewById(R.id.email_row).setOnClickListener(this);
        findViewById(R.id.password_row).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, not once in onCreate, lets the rows show a phone or email just
        // changed on a screen opened from here; the subscription is kept in subscriptions from
        // BaseActivity.
        subscriptions.add(NetworkManager.getInstance().getAccountStatus(showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<AccountStatue>() {
                    @Override
                    public void onSuccess(AccountStatue accountStatue) {
                        status = accountStatue;
                        // A bound phone shows as "+", the area code, a space and the number, e.g.
                        // area code 44 and phone 123456 give "+44 123456"; an empty phone shows
                        // the not-bound text.
                        phoneText.setText(StringUtil.isEmpty(status.getPhone()) ? getString(R.string.not_bound)
                                : "+" + status.getAreacode() + " " + status.getPhone());
                        emailText.setText(StringUtil.isEmpty(status.getEmail()) ? getString(R.string.not_bound) : status.getEmail());
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        if (status == null) {
            return;
        }
        // Only an is_set_password of 0 counts as no password; any other value is treated as a
        // password being set.
        boolean noPassword = status.getIs_set_password() == 0;
        switch (v.getId()) {
            case R.id.phone_row:
                // reset_type is "binding" when no phone is bound yet and "modify" when one is, so
                // the target screen knows which flow to run.
                openAccountScreen(ForgetPhoneActivity.class, StringUtil.isEmpty(status.getPhone()) ? "binding" : "modify", noPassword);
                break;
            case R.id.email_row:
                openAccountScreen(BindingEmailActivity.class, StringUtil.isEmpty(status.getEmail()) ? "binding" : "modify", noPassword);
                break;
            case R.id.password_row:
                // With no password yet the user sets one; otherwise the user changes the existing
                // one.
                openActivity(noPassword ? SettingPassword.class : UpdatePasswordActivity.class);
                break;
        }
    }

    private void openAccountScreen(Class<?> screen, String resetType, boolean noPassword) {
        // Without a password the target screen opens directly; with one, PasswordCheckActivity
        // opens instead and gets the target class in "next" (a Class is Serializable, so it fits
        // in the extra), with reset_type passed on either way.
        Intent intent = new Intent(this, noPassword ? screen : PasswordCheckActivity.class);
        intent.putExtra("reset_type", resetType);
        intent.putExtra("next", screen);
        openActivity(intent);
    }
}
