/*
 * Checks a new password and its repeat, then sends it through NetworkManager.setPassword after
 * LLCrypto.encrypt. On success it stores the returned user as the current user and posts
 * ProfileFragment.UpdateProfileEvent carrying that user. Problems are shown in a message dialog.
 */
package cc.selsanix.activity;

import android.view.View;
import android.widget.EditText;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.fragment.ProfileFragment;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.LLCrypto;
import de.greenrobot.event.EventBus;

/**
 * Sets a first password for an account that has none (profile tip "need_set_password"). Uses the
 * change-password layout without its old-password field.
 */
public class SettingPassword extends BaseActivity {
    private EditText passwordInput;
    private EditText repeatPasswordInput;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.modify_password));
        // A first password has no old one to confirm.
        findViewById(R.id.old_password).setVisibility(View.GONE);
        passwordInput = (EditText) findViewById(R.id.password);
        repeatPasswordInput = (EditText) findViewById(R.id.password_rep);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.submit) {
            return;
        }
        // The input is trimmed, so spaces at either end are neither counted nor sent. For example
        // "  abc12 " becomes "abc12", which has five characters and is refused.
        String password = passwordInput.getText().toString().trim();
        if (password.length() < 6) {
            showMessageDialog(getString(R.string.tip), getString(R.string.pswtip), null);
        } else if (!password.equals(repeatPasswordInput.getText().toString().trim())) {
            showMessageDialog(getString(R.string.tip), getString(R.string.r_password_fail), null);
        } else {
            // The loading actions are passed in so a progress indicator covers the request.
            subscriptions.add(NetworkManager.getInstance().setPassword(LLCrypto.encrypt(password), showLoadingAction, dismissLoadingAction)
                    .subscribe(new HttpResponseSubscriber<User>() {
                        @Override
                        public void onSuccess(User user) {
                            // The server's user replaces the cached one before the event is
                            // posted, so listeners and getCurrentUser agree.
                            getApp().setCurrentUser(user);
                            EventBus.getDefault().post(new ProfileFragment.UpdateProfileEvent(user));
                            showToast(getString(R.string.reset_password_success));
                            finish();
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            showMessageDialog(getString(R.string.tip), e.getMessage(), null);
                        }
                    }));
        }
    }
}
