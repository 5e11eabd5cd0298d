/*
 * Validates the new password on the device, then posts the account, SMS code and encrypted
 * password to the phone reset URL. It passes itself as the callback, so the inherited answer
 * handling runs.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.LLCrypto;
import cc.selsanix.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password for the account of a phone number proven by its SMS code; on success the
 * dialog leads to the login screen (PasswordModifyPresenter's answer handling).
 */
public class ForgetPhonePresenter extends PasswordModifyPresenter {

    public ForgetPhonePresenter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    public void resetPassword(String phone, String code, String zone, String password, String passwordRepeat) {
        String tip = baseActivity.getString(R.string.tip);
        // Fewer than six characters fail, so "abcde" (5) is refused and "abcdef" (6) goes on to
        // the repeat check.
        if (StringUtil.isEmpty(password) || password.length() < 6) {
            baseActivity.showMessageDialog(tip, baseActivity.getString(R.string.pswtip), null);
        } else if (!password.equals(passwordRepeat)) {
            baseActivity.showMessageDialog(tip, baseActivity.getString(R.string.r_password_fail), null);
        } else {
            Map<String, String> params = new HashMap<>();
            // The account is the dialing code and the number joined by a dash: zone "86" and phone
            // "5550100" give "86-5550100".
            params.put("account", zone + "-" + phone);
            params.put("phone_code", code);
            params.put("type", "2");
            // The password goes through LLCrypto.encrypt rather than as typed.
            params.put("password", LLCrypto.encrypt(password));
            baseActivity.showLoading("");
            NetworkManager.getInstance().compatAsyncHttpPostText(HttpConstants.RESET_PASSWORD_PHONE_URL, params, this);
        }
    }
}
