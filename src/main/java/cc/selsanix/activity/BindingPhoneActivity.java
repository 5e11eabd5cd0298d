/*
 * Binds a phone number to a third-party account. The user picks a country through
 * SelectCountryActivity, requests an SMS code through PhoneGetCodePresenter and then submits.
 * bindPhoneNumber posts client credentials, the code, the "code-number" phone account, the
 * encrypted third-party account and an encrypted fresh salt to NetworkManager.bindPhone. On
 * success the returned token and that salt are saved through AccountManager and the screen closes.
 * Error 20602 asks the user to confirm, then resends with is_unbind set.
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
import cc.selsanix.component.MessageDialog;
import cc.selsanix.datacenter.model.EncryptedTokenInfo;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.presenter.PhoneGetCodePresenter;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.LLCrypto;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.ToolsUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

public class BindingPhoneActivity extends BaseActivity {
    private TextView countryNameView;
    private TextView telPrefixView;
    private Button getCodeButton;
    private Button nextButton;
    private EditText phoneInput;
    private EditText verificationCodeInput;
    private PhoneGetCodePresenter phonePresenter;

    private String account;
    private String randomSalt;
    /**
     * Read from the "type" extra with default 0. It is sent as text in every request. Only the
     * value 2 makes handleToken store the raw account with the login info.
     */
    private int type;
    private String remoteAvatar;
    private String full_name;
    /**
     * Set to true only when the user confirms the 20602 dialog, and back to false only when the
     * user cancels it. While it is true, every later request from this screen carries is_unbind=1.
     */
    private boolean isUnbind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_phone_activity);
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
        // Releases the presenter here, while onDestroy also calls its onDestroy.
        phonePresenter.release();
    }

    @Override
    public void initData() {
        account = getIntent().getStringExtra("account");
        type = getIntent().getIntExtra("type", 0);
        remoteAvatar = getIntent().getStringExtra("remote_avatar");
        full_name=getIntent().getStringExtra("full_name");
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.binding_mobile));

        // initViews runs again after a country is picked. The guard creates the views and the
        // presenter only on the first call, and later calls just refresh the two labels from the
        // presenter's current country.
        if (null == countryNameView) {
            countryNameView = (TextView) findViewById(R.id.countryName);
            telPrefixView = (TextView) findViewById(R.id.telPrefix);
            getCodeButton = (Button) this.findViewById(R.id.getCode);
            nextButton = (Button) this.findViewById(R.id.next);
            phoneInput = (EditText) this.findViewById(R.id.phone);
            verificationCodeInput = (EditText) this.findViewById(R.id.vCode);
            phonePresenter = new PhoneGetCodePresenter(this, countryNameView, telPrefixView, getCodeButton, phoneInput, verificationCodeInput);
        }
        countryNameView.setText(phonePresenter.getName());
        // The label is "+ " followed by the presenter's current code.
        telPrefixView.setText("+ " + phonePresenter.getCode());
    }

    @Override
    public void onClick(View src) {
        switch (src.getId()) {
            case R.id.next://第三方注册下一步点击事件
                MobclickAgentEvent.onEvent(this,"bind_phone");
                if (validateInput()) {
                    bindPhoneNumber();
                }
                break;
            case R.id.telPrefix:
                // Passes the current rules to the country picker when the presenter has some.
                // Otherwise it opens the picker with request code 0 alone.
                if (phonePresenter.getRules() != null) {
                    openActivityForResult(SelectCountryActivity.class, 0, "rules", phonePresenter.getRules());
                } else {
                    openActivityForResult(SelectCountryActivity.class, 0);
                }
                break;
            case R.id.getCode:
                phonePresenter.sendCode();
                break;
        }
    }

    private void bindPhoneNumber() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", getSelsaNixApp().getClientId());
        params.put("client_secret", getSelsaNixApp().getClientSecret());
        params.put("grant_type", "password");
        params.put("phone_code", verificationCodeInput.getText().toString().trim());
        // Joins the country code and the trimmed number with a hyphen. For example, code "1" and
        // number "5551234" give "1-5551234".
        params.put("phone_account", phonePresenter.getCode() + "-" + phoneInput.getText().toString().trim());
        params.put("third_party_account", LLCrypto.encrypt(account));
        params.put("type", String.valueOf(type));
        // A new 16-character salt is made for every request, including the retry after 20602. It
        // is captured for this request because handleToken saves it with the returned token.
        randomSalt = ToolsUtils.randomString(16);
        final String requestSalt = randomSalt;
        params.put("s", LLCrypto.encrypt(randomSalt));
        // is_unbind is sent only after the user has confirmed the 20602 dialog.
        if(isUnbind){
            params.put("is_unbind", String.valueOf(1));
        }
        // The optional profile fields are left out of the request when empty or missing.
        if(!StringUtil.isEmpty(remoteAvatar)){
            params.put("remote_avatar", remoteAvatar);
        }
        if(!StringUtil.isEmpty(full_name)){
            params.put("full_name",full_name);
        }
        Subscription subscription = NetworkManager.getInstance().bindPhone(
                params,
                showLoadingAction,
                dismissLoadingAction).subscribe(new HttpResponseSubscriber<EncryptedTokenInfo>() {
            @Override
            public void onSuccess(EncryptedTokenInfo token) {
                handleToken(token);
            }

            public void handleToken(EncryptedTokenInfo token) {
                String encry = "";
                // Every type other than 2 stores an empty string in place of the account.
                if (2 == type) {
                    encry = account;
                }
                AccountManager.getInstance().saveLoginInfo(false, token,
                        requestSalt, encry, String.valueOf(type));
                // Closes the screen only after the login info has been saved.
                finish();
            }

            @Override
            public void onFailure(ApiException e) {
                // A null exception is dropped without any message.
                if (e != null) {
                    if (20602 == e.getCode()) {
                        showConfirmDialog(getString(R.string.tip),
                                getString(R.string.phone_binds),
                                getString(R.string.phone_binds_canel),
                                getString(R.string.phone_binds_confirm),
                                new MessageDialog.MessageDialogListener() {
                                    @Override
                                    public void confirm() {
                                        // Sets the flag first, because bindPhoneNumber reads it
                                        // when it builds the new request, which also gets a new
                                        // salt.
                                        isUnbind = true;
                                        bindPhoneNumber();
                                    }

                                    @Override
                                    public void cancel() {
                                        isUnbind = false;
                                    }
                                });
                    } else {
                        showMessageDialog(getString(R.string.tip),
                                e.getMessage(), null);
                    }
                }
            }
        });
        // Kept with the activity's other subscriptions, like the other requests on these screens.
        subscriptions.add(subscription);
    }

    /**
     * Checks the trimmed phone number first and the trimmed code second. It shows the message for
     * the first empty one and returns true only when both hold text.
     */
    private boolean validateInput() {
        String tipString = getString(R.string.tip);
        if (StringUtil.isEmpty(phoneInput.getText().toString().trim())) {
            showMessageDialog(tipString, getString(R.string.smssdk_write_mobile_phone), null);
        } else if (StringUtil.isEmpty(verificationCodeInput.getText().toString().trim())) {
            showMessageDialog(tipString, getString(R.string.v_code), null);
        } else {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int arg0, int resultCode, Intent data) {
        // Only results that come back with data and with result code 0 are read. Android calls
        // code 0 RESULT_CANCELED, so the picker's result has to be sent with that code. Anything
        // else leaves the current country as it is.
        if (null == data || 0 != resultCode) {
            return;
        }
        Bundle bundle = data.getExtras();
        // The picker's "data" extra is a map holding "rules", "name", "code" and "id". Each value
        // is cast without a check.
        Map<String, Object> map = (Map<String, Object>) bundle.get("data");
        phonePresenter.setRules((HashMap) map.get("rules"));
        phonePresenter.setName((String) map.get("name"));
        phonePresenter.setCode((String) map.get("code"));
        phonePresenter.setId((String) map.get("id"));
        // Reruns initViews so the country name and prefix labels show the new choice.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        phonePresenter.onDestroy();
    }
}
