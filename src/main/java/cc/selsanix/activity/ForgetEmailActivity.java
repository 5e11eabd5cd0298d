/*
 * Collects an email for password recovery and passes it to a ForgetEmailPresenter when submit is
 * tapped. Every other lifecycle hook is left empty.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.ForgetEmailPresenter;

public class ForgetEmailActivity extends BaseActivity {

    private EditText emailInput;
    private ForgetEmailPresenter forgetEmailPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_email_activity);
        // The presenter is created in onCreate, before any click can reach onClick.
        forgetEmailPresenter = new ForgetEmailPresenter(this);
    }

    @Override
    public void onPresenterReady() {

    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onPauseCleanup() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        setToolbarTitle(getString(R.string.find_psw));
        emailInput = (EditText) findViewById(R.id.email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The text is passed raw, neither trimmed nor checked here.
                forgetEmailPresenter.submit(emailInput.getText().toString());
                break;
        }
    }
}
