/*
 * One phone-and-code screen serves three flows chosen by the "reset_type" extra. "forget" passes
 * the phone, code and country code on to ResetPasswordActivity. "binding" and "modify" send them,
 * with the intent's password, to account presenters. PhoneGetCodePresenter holds the chosen
 * country (name, dial code, id and rules) and sends the code. A country picked in
 * SelectCountryActivity is stored in the presenter and shown by running initViews again.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.AccountBindingPresenter;
import cc.selsanix.presenter.ModifyAccountPresenter;
import cc.selsanix.presenter.PhoneGetCodePresenter;
import cc.selsanix.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetPhoneActivity extends BaseActivity {
    private TextView countryNameView;
    private TextView telPrefixView;
    private Button getCodeButton;
    private Button nextButton;
    private EditText phoneInput;
    private EditText vCodeInput;
    /**
     * initData overwrites this default with the extra, which is null if absent. A null type
     * matches no branch in onClick, so tapping next does nothing.
     */
    private String type = "forget";
    private String password;
    private PhoneGetCodePresenter codePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_phone_activity);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onPresenterReady() {
        // codePresenter only exists after initViews has run.
        codePresenter.init();
    }

    @Override
    protected void onPauseCleanup() {

    }

    @Override
    public void initData() {
        type = getIntent().getStringExtra("reset_type");
        password = getIntent().getStringExtra("password");
    }

    @Override
    public void initViews() {
        setToolbarTitle(getString(R.string.find_psw));
        // This guard lets initViews be called again from onActivityResult. Views and the presenter
        // are created once, and later calls only refresh the labels and title.
        if (countryNameView == null) {
            countryNameView = (TextView) findViewById(R.id.countryName);
            telPrefixView = (TextView) findViewById(R.id.telPrefix);
            getCodeButton = (Button) findViewById(R.id.getCode);
            nextButton = (Button) findViewById(R.id.next);
            phoneInput = (EditText) findViewById(R.id.phone);
            vCodeInput = (EditText) findViewById(R.id.vCode);
            codePresenter = new PhoneGetCodePresenter(this, countryNameView, telPrefixView,
                    getCodeButton, phoneInput, vCodeInput);
        }
        countryNameView.setText(codePresenter.getName());
        // Example: dial code "86" is shown as "+ 86".
        telPrefixView.setText("+ " + codePresenter.getCode());

        // The "forget" flow keeps the default title and button text.
        if ("binding".equals(type)) {
            setToolbarTitle(getString(R.string.binding_mobile));
            nextButton.setText(getString(R.string.action_submit));
        } else if ("modify".equals(type)) {
            setToolbarTitle(getString(R.string.modify_mobile));
            nextButton.setText(getString(R.string.action_submit));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                if ("forget".equals(type)) {
                    next();
                } else if ("binding".equals(type)) {
                    // binding and modify each run only after checkInput passes. They send the
                    // trimmed phone, the presenter's dial code and the trimmed verification code.
                    if (checkInput()) {
                        AccountBindingPresenter accountBindingPresenter = new AccountBindingPresenter(
                                this);
                        accountBindingPresenter
                                .bindAccount(
                                        1,
                                        password,
                                        phoneInput.getText().toString().trim(),
                                        codePresenter.getCode(),
                                        vCodeInput.getText().toString().trim());
                    }
                } else if ("modify".equals(type)) {
                    if (checkInput()) {
                        ModifyAccountPresenter modifyAccountPresenter = new ModifyAccountPresenter(
                                this);
                        modifyAccountPresenter.modifyAccount(1, password, phoneInput.getText()
                                .toString().trim(), codePresenter.getCode(), vCodeInput.getText()
                                .toString().trim());
                    }
                }
                break;
            case R.id.telPrefix:
                // The country picker gets the current rules when the presenter has them.
                if (codePresenter.getRules() != null) {
                    startActivityForResultWithExtra(SelectCountryActivity.class,
                            0,
                            "rules", codePresenter.getRules());
                } else {
                    startActivityForResult(SelectCountryActivity.class,
                            0);
                }
                break;
            case R.id.getCode:
                codePresenter.sendCode();
                break;
        }
    }

    /**
     * The phone is checked before the code. Only the first empty field gets an alert, and false is
     * returned.
     */
    private boolean checkInput() {
        boolean result = false;
        String title = getString(R.string.tip);
        if (StringUtil.isEmpty(phoneInput.getText().toString().trim())) {
            showAlertDialog(title, getString(R.string.smssdk_write_mobile_phone), null);
        } else if (StringUtil.isEmpty(vCodeInput.getText().toString().trim())) {
            showAlertDialog(title, getString(R.string.v_code), null);
        } else {
            result = true;
        }

        return result;
    }

    private void next() {
        if (checkInput()) {
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            intent.putExtra("reset_type", "phone");
            intent.putExtra("phone", phoneInput.getText().toString().trim());
            intent.putExtra("code", vCodeInput.getText().toString().trim());
            intent.putExtra("phone_zone", codePresenter.getCode());
            startIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted, but the result must carry data and have result code 0.
        if (data != null && resultCode == 0) {
            // Expects a "data" extra holding a map with "rules", "name", "code" and "id". The
            // unchecked casts throw ClassCastException if the value types differ.
            Map<String, Object> resultMap = (Map<String, Object>) data.getExtras()
                    .get("data");
            codePresenter.setRules((HashMap<String, Object>) resultMap.get("rules"));
            codePresenter.setName((String) resultMap.get("name"));
            codePresenter.setCode((String) resultMap.get("code"));
            codePresenter.setId((String) resultMap.get("id"));
            // Re-running initViews shows the new country name and prefix.
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        codePresenter.onDestroy();
    }
}
