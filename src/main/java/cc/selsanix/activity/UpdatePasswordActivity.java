/*
 * Screen for changing the account password. initView sets the title and finds the old, new and
 * repeat fields, and a click on the submit view passes their contents to a PasswordModifyPresenter
 * created in onCreate.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.PasswordModifyPresenter;

/**
 * Allow user to update his password.
 *
 */
public class UpdatePasswordActivity extends BaseActivity {
    private EditText oldPasswordInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private PasswordModifyPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password);

        presenter = new PasswordModifyPresenter(this);
    }

    /**
     * This hook and hasToolbar ask the base class for a toolbar with a back button.
     */
    @Override
    protected boolean showsBackButton() {
        return true;
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void onPreCreate() {

    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.modify_password));
        oldPasswordInput = (EditText) findViewById(R.id.old_password);
        passwordInput = (EditText) findViewById(R.id.password);
        repeatPasswordInput = (EditText) findViewById(R.id.password_rep);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Values are trimmed before they are passed, in the order old, new, repeat, so "
                // abc1 " arrives as "abc1" and an all-space entry arrives empty.
                presenter.changePassword(oldPasswordInput.getText().toString().trim(),
                    passwordInput.getText().toString().trim(), repeatPasswordInput.getText().toString().trim());

                break;
        }
    }
}
