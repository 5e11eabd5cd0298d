/*
 * Collects an email address, checks that it is non-empty and well-formed, and then sends it to an
 * account binding presenter or an account modify presenter, chosen by the "reset_type" intent
 * extra. The password that arrives in the intent is passed along unchanged in every request.
 * next() starts the email verification screen with the trimmed email and the same password.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.AccountBindingPresenter;
import cc.selsanix.presenter.ModifyAccountPresenter;
import cc.selsanix.utils.StringUtil;

public class BindingEmailActivity extends BaseActivity {
    private EditText emailInput;
    /**
     * The "binding" default only lasts until initData replaces it with the "reset_type" extra. A
     * missing extra makes this null, and then a valid email reaches neither presenter branch in
     * onClick.
     */
    private String type="binding";
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_email);
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void onDestroyCleanup() {

    }

    @Override
    public void initData() {
     // Neither extra is checked. A missing one leaves the field null.
     password = getIntent().getStringExtra("password");
        type=getIntent().getStringExtra("reset_type");
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.binding_email));
        emailInput = (EditText) findViewById(R.id.email);
    }

    public void next() {
        Intent intent = new Intent(this,BindingEmailVerificationActivity.class);
        intent.putExtra("email", emailInput.getText().toString().trim());
        intent.putExtra("password",password);
        startIntent(intent);
    }

    @Override
    public void onClick(View src) {
        switch (src.getId()) {
            case R.id.next:
                // The empty check runs on the raw text and the format check on the trimmed text.
                // The first failing check shows its own message and stops the submit.
                if (StringUtil.isEmpty(emailInput.getText().toString())) {
                    showMessageDialog(getString(R.string.tip), getString(R.string.error_login_email), null);
                } else if (!StringUtil.isEmail(emailInput.getText().toString().trim())) {
                    showMessageDialog(getString(R.string.tip), getString(R.string.error_email), null);
                } else {
                    if("binding".equals(type)){
                        // Both branches send the same arguments: 2, the password, the trimmed
                        // email and two empty strings. Only the presenter class differs.
                        new AccountBindingPresenter(this).bindAccount(2,password,emailInput.getText().toString().trim(),"","");
                    }else if("modify".equals(type)){
                        new ModifyAccountPresenter(this).modifyAccount(2,password,emailInput.getText().toString().trim(),"","");
                    }

                }
                break;
        }
    }
}
