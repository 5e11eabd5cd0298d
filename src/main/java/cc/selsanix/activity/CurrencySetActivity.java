/*
 * Lets the user pick a settlement currency, either CNY or USD, and send that choice to the server.
 * When the views are bound it requests the current balances, stores both amounts and redraws.
 * Tapping a row changes the chosen currency and redraws, and the submit button asks for
 * confirmation before sending. The shared field currency starts empty, and updateView highlights a
 * row and the submit button only once it holds a value. A successful submit refreshes account info
 * and opens the main screen, and between onCreate and onDestroy the activity listens on the
 * default EventBus for an invalid-token event.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.StringUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import rx.Subscription;

import timber.log.Timber;

public class CurrencySetActivity extends BaseActivity {
    private ImageView rmbCheckIcon, sbCheckIcon;
    private TextView accountBalanceText, equalConversionText, equalCurrencyText, exchangeRateLabel;
    private View balanceInfoView;
    /**
     * Filled from the currencyInit response; both stay 0 if the request fails or the payload is
     * not a JSON object.
     */
    private double balanceUsd, balanceCny;
    /**
     * Stays empty until the user taps a row or a positive USD balance first reveals the balance
     * panel; "CNY" and "USD" are the only values ever assigned.
     */
    private String currency = "";

    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currency_set);
        // Paired with the unregister in onDestroy; this registration is what routes
        // RefreshTokenInvalidEvent to onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean isSubPage() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rmb_line:
                currency = "CNY";
                updateView();

                break;
            case R.id.sb_line:
                currency = "USD";
                updateView();

                break;
            case R.id.submit:
                // Any value other than "USD", including the empty string, falls back to the CNY
                // label in the confirmation text.
                String rb = getString(R.string.rb_label);
                String sb = getString(R.string.sb_label);
                String result = rb;
                if ("USD".equals(currency)) {
                    result = sb;
                }

                String content = String.format(getString(R.string.cofim_currency), result);

                // Only the confirm callback sends anything; cancel just closes the dialog.
                showConfirmDialog(getString(R.string.tip), content,
                        getString(R.string.currency_cancel), getString(R.string.currency_submit), new MessageDialog.MessageDialogListener() {
                            @Override
                            public void confirm() {
                                submitCurrency();
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                break;

        }
    }

    private void submitCurrency() {

        // The loading actions show and hide the progress indicator around the request.
        Subscription subscription = NetworkManager.getInstance().currencySet(currency, showLoadingAction, dismissLoadingAction).
                subscribe(new HttpResponseSubscriber<User>() {
                    @Override
                    public void onSuccess(User data) {


                        AccountManager.getInstance().refreshUserInfo();

                        launchActivity(MainActivity.class);

                    }

                    @Override
                    public void onFailure(ApiException e) {


                        // The server's message is shown as-is and the screen stays open, so the
                        // user can submit again.
                        showMessageDialog(getString(R.string.tip), e.getMessage(), null);

                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Redraws the check icons, the balance line and the converted line from balanceUsd, balanceCny
     * and currency.
     */
    private void updateView() {
        // Runs only the first time the panel is not yet visible and the USD balance is positive.
        // It reveals the panel and preselects CNY, overwriting any choice made before the balances
        // arrived. With a balance of 0 the panel keeps its layout state and nothing is
        // preselected.
        if (balanceUsd > 0 && balanceInfoView.getVisibility() != View.VISIBLE) {
            balanceInfoView.setVisibility(View.VISIBLE);
            currency = "CNY";

        }
        // Always shows the USD amount, using double-to-string concatenation: 12.5 shows as "12.5"
        // and 10 as "10.0".
        accountBalanceText.setText(balanceUsd + "");
        if (!StringUtil.isEmpty(currency)) {

            // The button background changes only once a currency is chosen.
            submitButton.setBackgroundResource(R.drawable.corners_min_blue_bg);
            if ("CNY".equals(currency)) {
                rmbCheckIcon.setImageResource(R.mipmap.check_on);
                sbCheckIcon.setImageResource(R.mipmap.check_off);
                // With CNY selected, the converted line shows balanceCny under the exchange-rate
                // label; with USD selected, it repeats balanceUsd under the equal-conversion
                // label.
                equalConversionText.setText(balanceCny + "");
                exchangeRateLabel.setText(getString(R.string.exchange_rate_conversion));
                equalCurrencyText.setText(getString(R.string.rb_label));
            } else {
                sbCheckIcon.setImageResource(R.mipmap.check_on);
                rmbCheckIcon.setImageResource(R.mipmap.check_off);
                equalConversionText.setText(balanceUsd + "");
                exchangeRateLabel.setText(getString(R.string.equal_conversion));
                equalCurrencyText.setText(getString(R.string.sb_label));
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        setNavigationEnabled(false);
        rmbCheckIcon = (ImageView) findViewById(R.id.rmb_check);
        sbCheckIcon = (ImageView) findViewById(R.id.sb_check);
        submitButton = (Button) findViewById(R.id.submit);
        balanceInfoView = findViewById(R.id.balance_info);
        accountBalanceText = (TextView) findViewById(R.id.account_balance);
        equalConversionText = (TextView) findViewById(R.id.equal_conversion);
        equalCurrencyText = (TextView) findViewById(R.id.equal_currency);
        exchangeRateLabel = (TextView) findViewById(R.id.exchange_rat);
        // The balance request starts once the views are bound, because updateView writes to them
        // when the response arrives.
        loadCurrencyInfo();
    }

    private void loadCurrencyInfo() {
        Subscription subscription = NetworkManager.getInstance().currencyInit(showLoadingAction, dismissLoadingAction).
                subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {

                        // A non-object payload leaves both balances unchanged, but updateView
                        // still runs.
                        if (data instanceof JsonObject) {
                            balanceUsd = data.getAsJsonObject().get("balanceUSD").getAsDouble();
                            balanceCny = data.getAsJsonObject().get("balanceCNY").getAsDouble();
                        }
                        updateView();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Failure is only logged; no message is shown and the panel is left as it
                        // was.
                        Timber.e(e, "CurrencySetActivity");
                    }
                });
        subscriptions.add(subscription);
    }


    /**
     * EventBus calls this on the main thread when a RefreshTokenInvalidEvent is posted. It shows a
     * logged-out dialog, then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears any
     * activities above an existing MainActivity in the task.
     */
    public void onEventMainThread(AccountManager.RefreshTokenInvalidEvent event) {


        showMessageDialog(getString(R.string.already_logout), getString(R.string.login_on_other_device), null);

        Intent mIntent = new Intent(CurrencySetActivity.this, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
