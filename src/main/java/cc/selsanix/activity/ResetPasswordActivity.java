/*
 * Lets the user finish a password reset. The "reset_type" extra picks the mode: for "email" the
 * password fields are hidden and a tip naming the address is shown. For "phone", submit sends the
 * phone, code, zone and both trimmed password entries to ForgetPhonePresenter. Any other value,
 * including a missing one, makes submit open the login screen.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.ForgetPhonePresenter;

public class ResetPasswordActivity extends BaseActivity {

    private EditText passwordEdit,
        passwordRepEdit;
    private String email,type="",
        phone,code,phoneZone;
    private View rel1Layout,rel2Layout;
    private TextView resetEmailTips;
    private ForgetPhonePresenter forgetPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        forgetPresenter=new ForgetPhonePresenter(this);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void initDefaultView() {

    }

    @Override
    public void initData() {
        // Replaces the "" default, so a missing extra leaves type null; the equals calls below are
        // written constant-first, so null simply matches neither mode.
        type=getIntent().getStringExtra("reset_type");
        email=getIntent().getStringExtra("email");
        phone=getIntent().getStringExtra("phone");
        code=getIntent().getStringExtra("code");
        phoneZone=getIntent().getStringExtra("phone_zone");
    }

    @Override
    public void initView() {
        setToolbarTitle(getString(R.string.reset_password));
        rel1Layout=findViewById(R.id.rel1);
        rel2Layout=findViewById(R.id.rel2);
        resetEmailTips=(TextView)findViewById(R.id.reset_email_tips);
        passwordEdit=(EditText)findViewById(R.id.password);
        passwordRepEdit=(EditText)findViewById(R.id.password_rep);
        if("email".equals(type)){
            rel1Layout.setVisibility(View.GONE);
            rel2Layout.setVisibility(View.GONE);
            resetEmailTips.setVisibility(View.VISIBLE);
            String strTips=getString(R.string.reset_email_tips);
            // The reset_email_tips string is expected to hold a format slot for the address.
            strTips=String.format(strTips,email);
            resetEmailTips.setText(strTips);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.submit:
                // Both password entries are trimmed before they reach the presenter.
                if("phone".equals(type)){
                    forgetPresenter.resetPassword(phone,code,phoneZone,passwordEdit.getText().toString().trim(),
                            passwordRepEdit.getText().toString().trim());
                }else{
                    openActivity(LoginActivity.class);
                }
                break;
        }
    }
}
