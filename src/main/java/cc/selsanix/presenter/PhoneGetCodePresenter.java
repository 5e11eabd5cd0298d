/*
 * sendCode validates the typed number, registers the SMSSDK event handler once, disables the
 * button and starts a 60-second countdown on it. It then requests a code for the held dialing code
 * and the number. The countdown ends either by itself or when SMSSDK reports a failed code
 * request, and in both cases stopCountdown re-enables the button and restores its saved label.
 * onDestroy cancels the timer and unregisters the handler, after which init can register again.
 */
package cc.selsanix.presenter;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.utils.StringUtil;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the chosen phone country (name, dialing code, id, SMSSDK number rules) and asks SMSSDK to
 * send a verification code to the typed number, counting down on the get-code button meanwhile.
 */
public class PhoneGetCodePresenter {
    private static final long COUNTDOWN_MS = 60000;

    private BaseActivity activity;
    private Button getCodeButton;
    private EditText phoneEdit;
    /**
     * Defaults to China: the country's display name in the device locale, with dialing code 86
     * below.
     */
    private String name = new Locale("", "CN").getDisplayCountry();
    private String code = "86";
    private String id;
    private HashMap rules;
    private EventHandler handler;
    private CountDownTimer timer;
    /**
     * The button's label at construction time, put back whenever a countdown stops.
     */
    private CharSequence buttonText;

    public PhoneGetCodePresenter(BaseActivity activity, TextView countryName, TextView telPrefix, Button getCode, EditText phone, EditText vCode) {
        this.activity = activity;
        this.getCodeButton = getCode;
        this.phoneEdit = phone;
        this.buttonText = getCode.getText();
    }

    /** Registers for SMSSDK's answer; sending a code does it too. */
    public void init() {
        // A non-null handler means one is already registered, so repeated calls from sendCode add
        // no second one.
        if (handler != null) {
            return;
        }
        handler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Only failures of the code request are handled. A completed request leaves the
                // countdown running to its end.
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result != SMSSDK.RESULT_COMPLETE) {
                    // Posted to the UI thread because stopCountdown changes views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopCountdown();
                            activity.showToast(activity.getString(R.string.network_fail));
                        }
                    });
                }
            }
        };
        SMSSDK.registerEventHandler(handler);
    }

    public void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            activity.showToast(activity.getString(R.string.smssdk_write_mobile_phone));
            return;
        }
        init();
        getCodeButton.setEnabled(false);
        timer = new CountDownTimer(COUNTDOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left by integer division, so 59400 ms shows "59s".
                getCodeButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                stopCountdown();
            }
        }.start();
        // The first argument is the dialing code, such as "86", not the SMS code.
        SMSSDK.getVerificationCode(code, phone);
    }

    public void sendVerifyCode() {
        sendCode();
    }

    public void requestVerifyCode() {
        sendCode();
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        getCodeButton.setEnabled(true);
        getCodeButton.setText(buttonText);
    }

    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            SMSSDK.unregisterEventHandler(handler);
            // Cleared so that a later init registers a fresh handler.
            handler = null;
        }
    }

    public void release() {
        onDestroy();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public HashMap getRules() {
        return rules;
    }

    public void setRules(HashMap rules) {
        this.rules = rules;
    }
}
