/*
 * Binds a phone number to an account that arrived from a third-party login. The hosting
 * LoginActivity and the third-party details (account, type, name, avatar) are passed in through
 * setters before the view is shown, and the activity also supplies client config, dialogs and
 * loading actions. PhoneGetCodePresenter holds the selected country and requests verification
 * codes, and a country chosen on SelectPhoneCountryFragment is copied back into it. When input
 * passes validation, bindPhone posts the form to the server and hands the returned token to
 * AccountManager. If the server reports an existing binding, the user can confirm a retry with the
 * unbind flag set.
 */
package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.LoginActivity;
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

public class BindPhoneFragment extends BaseFragment implements View.OnClickListener, SelectPhoneCountryFragment.SelectCountryCallBack {
    private View                    rootView;
    /**
     * Must be set through setActivity before onViewCreated, because the presenter is built with it
     * and every click handler calls into it.
     */
    private LoginActivity           activity;
    private TextView                countryNameView;
    private TextView                telPrefixView;
    private Button                  getCodeButton;
    private Button                  nextButton;
    private EditText                phoneEditText;
    private EditText                vCodeEditText;
    private PhoneGetCodePresenter   phoneGetCodePresenter;
    private String                  thirdPartyAccount;
    private int                     type;
    private String                  full_name;
    private String                  remoteAvatar;
    private String                  randomKey;
    /**
     * Set only by the dialog shown after a failed bind. Once a retry is confirmed it stays true,
     * so later attempts from this fragment also send is_unbind.
     */
    private boolean                 unbind = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the fragment's view is recreated, so
        // its widgets keep their state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bind_phone_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // countryNameView serves as a "views already bound" marker, so the lookups, the presenter
        // and the listeners are set up only once for the reused rootView.
        if (countryNameView == null) {
            countryNameView = (TextView) view.findViewById(R.id.countryName);
            telPrefixView = (TextView) view.findViewById(R.id.telPrefix);
            getCodeButton = (Button) view.findViewById(R.id.getCode);
            nextButton = (Button) view.findViewById(R.id.next);
            phoneEditText = (EditText) view.findViewById(R.id.phone);
            vCodeEditText = (EditText) view.findViewById(R.id.vCode);
            phoneGetCodePresenter = new PhoneGetCodePresenter(activity, countryNameView, telPrefixView, getCodeButton,
                    phoneEditText, vCodeEditText);

            view.findViewById(R.id.telPrefix).setOnClickListener(this);
            view.findViewById(R.id.getCode).setOnClickListener(this);
            view.findViewById(R.id.next).setOnClickListener(this);
            view.findViewById(R.id.back).setOnClickListener(this);
        }

        // Runs on every view creation so the labels match the presenter even when setup is
        // skipped.
        updateCountryViews();
    }

    private void updateCountryViews() {
        countryNameView.setText(phoneGetCodePresenter.getName());
        // Prefixes the dialling code with "+ ", so a code "44" is shown as "+ 44".
        telPrefixView.setText("+ " + phoneGetCodePresenter.getCode());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                activity.onBackPressed();
                break;
            case R.id.next:
                // The event is logged on every tap of next, before validation, so it also counts
                // taps that fail validation.
                MobclickAgentEvent.onEvent(activity , "bind_phone");
                if (validateInput()) {
                    bindPhone();
                }
                break;
            case R.id.telPrefix:
                activity.showPhoneCountrySelect(this);
                break;
            case R.id.getCode:
                phoneGetCodePresenter.requestVerifyCode();
                break;
            default:
                break;
        }
    }

    /**
     * Builds all parameters from the current field and widget values each time it is called, which
     * lets the unbind retry simply call it again.
     */
    private void bindPhone() {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("client_id", activity.getClientConfig().getClientId());
        parameter.put("client_secret", activity.getClientConfig().getClientSecret());
        parameter.put("grant_type", "password");
        parameter.put("phone_code", vCodeEditText.getText().toString().trim());
        // Joins country code and trimmed number with a dash, so code "44" and input " 7700 " give
        // "44-7700".
        parameter.put("phone_account", phoneGetCodePresenter.getCode() + "-" + phoneEditText.getText().toString().trim());
        parameter.put("third_party_account", LLCrypto.encrypt(thirdPartyAccount));
        parameter.put("type", String.valueOf(type));

        // A new key is made on every attempt, including the retry after unbinding. saveTokenInfo
        // uses the key captured for this request, so the saved key is the one sent in "s" with it.
        randomKey = ToolsUtils.randomString(16);
        final String requestKey = randomKey;
        parameter.put("s", LLCrypto.encrypt(randomKey));
        if (unbind) {
            parameter.put("is_unbind", String.valueOf(1));
        }

        if (!StringUtil.isEmpty(remoteAvatar)) {
            parameter.put("remote_avatar", remoteAvatar);
        }

        if (!StringUtil.isEmpty(full_name)) {
            parameter.put("full_name", full_name);
        }

        Subscription subscription = NetworkManager.getInstance().bindPhone(parameter, activity.showLoadingAction, activity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber() {
                    @Override
                    public void onSuccess(Object object) {
                        saveTokenInfo((EncryptedTokenInfo) object);
                    }

                    public void saveTokenInfo(EncryptedTokenInfo tokenInfo) {
                        String thirdAccount = "";
                        // Only for type 2 is the third-party account stored with the login. For
                        // every other type an empty string is saved.
                        if (2 == type) {
                            thirdAccount = thirdPartyAccount;
                        }
                        AccountManager.getInstance().saveLogin(false , tokenInfo, requestKey, thirdAccount,
                            String.valueOf(type));
                    }

                    @Override
                    public void onFailure(ApiException exception) {
                        // A null exception produces no dialog and leaves the form as it is.
                        if (null != exception) {
                            // Phone already bound: ask whether to unbind it and retry
                            if (20602 == exception.getCode()) {
                                activity.showConfirmDialog(getString(R.string.tip),
                                    getString(R.string.phone_binds),
                                        getString(R.string.phone_binds_canel),
                                        getString(R.string.phone_binds_confirm),
                                        new MessageDialog.MessageDialogListener() {
                                            @Override
                                            public void confirm() {
                                                unbind = true;
                                                bindPhone();
                                            }

                                            @Override
                                            public void cancel() {
                                                unbind = false;
                                            }
                                        });
                            } else {
                                // Any other server error is shown with its message, and the user
                                // stays on this screen.
                                activity.showTipDialog(getString(R.string.tip), exception.getMessage(), null);
                            }
                        }
                    }
                });
        // Registers the request in the inherited subscription list so it is tracked with the
        // fragment's other requests.
        subscriptions.add(subscription);
    }

    /**
     * Checks the phone number before the code and reports only the first empty field.
     * Whitespace-only input counts as empty because both values are trimmed.
     */
    private boolean validateInput() {
        boolean go = false;
        String tip = getString(R.string.tip);
        if (StringUtil.isEmpty(phoneEditText.getText().toString().trim())) {
            activity.showTipDialog(tip, getString(R.string.smssdk_write_mobile_phone), null);
        } else if (StringUtil.isEmpty(vCodeEditText.getText().toString().trim())) {
            activity.showTipDialog(tip, getString(R.string.v_code), null);
        } else {
            go = true;
        }
        return go;
    }

    public void setActivity(LoginActivity activity) {
        this.activity = activity;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setRemoteAvatar(String remoteAvatar) {
        this.remoteAvatar = remoteAvatar;
    }

    public void setThirdPartyAccount(String thirdPartyAccount) {
        this.thirdPartyAccount = thirdPartyAccount;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCountrySelected(HashMap<String, Object> country) {
        activity.onBackPressed();
        phoneGetCodePresenter.setRules((HashMap) country.get("rules"));
        phoneGetCodePresenter.setName((String) country.get("name"));
        phoneGetCodePresenter.setCode((String) country.get("code"));
        phoneGetCodePresenter.setId((String) country.get("id"));

        updateCountryViews();
    }
}
