/*
 * Shows the address from the "email" extra inside a formatted tip and offers three actions. The
 * user can resend the mail through SendEmailPresenter, go back to the previous screen to change
 * the address, or open AccountSecurityActivity.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.SendEmailPresenter;

public class BindingEmailVerificationActivity extends BaseActivity {
    private String email;
    private TextView tipsView;

   private SendEmailPresenter sendEmailPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_emai_verification);
        // The presenter is built once per activity and reused for each resend tap.
        sendEmailPresenter=new SendEmailPresenter(this);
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
        email = getIntent().getStringExtra("email");
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.email_verification));
        tipsView = (TextView) this.findViewById(R.id.tips);
        // The email fills the format argument of the verification_email_tips string. A missing
        // extra is formatted as the text "null".
        String tips = String.format(getString(R.string.verification_email_tips), email);
        tipsView.setText(tips);
    }

    @Override
    public void onClick(View src) {
        switch (src.getId()){
            case R.id.retransmit:
                // Resends to the same stored address, with an empty string as the second argument.
                sendEmailPresenter.sendEmail(email,"");
                break;
            case R.id.modify_email:
                // Leaves this screen so the previous entry screen can take a corrected address.
                goBack();
                break;
            case R.id.back://返回到设置界面
                openActivity(AccountSecurityActivity.class);
                break;
        }
    }
}
