/*
 * Holds the email sign-up form; the next button hands registration to EmailRegisterPresenter,
 * which is created with this activity. The public getters expose the four input fields. The
 * activity itself only toggles password visibility and an optional invitation-code section, each
 * tracked by a boolean flag.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.EmailRegisterPresenter;

public class EmailRegActivity extends BaseActivity {
    private EditText nicknameEdit, emailEdit, passwordEdit, invitationCodeEdit;
    private View codeLayout;
    private ImageView showPasswordIcon, codeArrowIcon;
    /**
     * Both start false, for a hidden password and a collapsed code section; each click updates the
     * views first and then flips the flag.
     */
    private boolean codeVisible = false, passwordVisible = false;

    private EmailRegisterPresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_reg_activity);
        presenter = new EmailRegisterPresenter(this);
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

    }

    @Override
    public void initView() {
        setToolbarTitle(getString(R.string.email_register));

        // Views are looked up only while emailEdit is null, so repeated initView calls keep the
        // existing references.
        if (emailEdit == null) {
            codeLayout = findViewById(R.id.codeRel);
            emailEdit = (EditText) findViewById(R.id.email);
            nicknameEdit = (EditText) findViewById(R.id.nickname);
            passwordEdit = (EditText) findViewById(R.id.password);
            invitationCodeEdit = (EditText) findViewById(R.id.invitation_code);

            codeArrowIcon = (ImageView) findViewById(R.id.icon_tomore);
            showPasswordIcon = (ImageView) findViewById(R.id.showPwdIm);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                presenter.register();
                break;
            case R.id.showPwdIm:
                // The flag holds the state before the click: when true the password is masked
                // again, and when false it is shown as plain text.
                if (passwordVisible) {
                    showPasswordIcon.setImageResource(R.mipmap.close);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    showPasswordIcon.setImageResource(R.mipmap.open);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                passwordEdit.postInvalidate();

                passwordVisible = !passwordVisible;
                break;

            case R.id.showCode:
                // Expanding shows the code row with an up arrow; collapsing uses GONE, so the row
                // takes no space.
                if (!codeVisible) {
                    codeLayout.setVisibility(View.VISIBLE);
                    codeArrowIcon.setImageResource(R.mipmap.icon_up);
                } else {
                    codeLayout.setVisibility(View.GONE);
                    codeArrowIcon.setImageResource(R.mipmap.icon_tomore);
                }
                codeVisible = !codeVisible;
                break;
        }
    }
    /**
     * This getter and the three below return null until initView has run.
     */
    public EditText getPasswordEdit() {
        return passwordEdit;
    }

    public EditText getNicknameEdit() {
        return nicknameEdit;
    }

    public EditText getEmailEdit() {
        return emailEdit;
    }

    public EditText getInvitationCodeEdit() {
        return invitationCodeEdit;
    }
}
