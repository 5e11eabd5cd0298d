/*
 * Lets the user pick a settlement currency, CNY or USD, then saves the choice to the server and
 * moves on to the main screen. When the view is created, the fragment fetches the account balances
 * and shows them through updateView. Tapping a row sets the currency field and redraws the view.
 * Submit asks for confirmation before sending the choice. The host LoginActivity must be supplied
 * through setActivity before the view is created, because loading, dialogs and navigation all go
 * through it.
 */
package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.MainActivity;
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

public class CurrencySetFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Set only by setActivity; it is dereferenced as early as onViewCreated, so it must be
     * assigned before the fragment is shown.
     */
    private LoginActivity activity;

    /**
     * Empty means nothing has been chosen yet; otherwise it holds "CNY" or "USD". updateView and
     * the submit handler both check it before acting.
     */
    private String currency = "";

    /**
     * Filled from the currencyInit response. A positive balanceUsd is what reveals the balance
     * panel.
     */
    private double balanceUsd;
    private double balanceCny;

    private View balanceInfo;
    private TextView accountBalance;
    private TextView equalConversionText;
    private TextView equalCurrencyText;
    private TextView exchangeRateText;

    private ImageView rmbCheck;
    private ImageView sbCheck;
    private Button submitButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and returned again on later calls. EventBus registration
        // happens only alongside this first inflation, so the event handler below is reached after
        // that point.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.currency_set_fragment, null);
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rmbCheck = (ImageView)view.findViewById(R.id.rmb_check);
        sbCheck = (ImageView)view.findViewById(R.id.sb_check);

        submitButton = (Button)view.findViewById(R.id.submit);

        balanceInfo = view.findViewById(R.id.balance_info);
        accountBalance = (TextView)view.findViewById(R.id.account_balance);
        equalConversionText = (TextView)view.findViewById(R.id.equal_conversion);
        equalCurrencyText = (TextView)view.findViewById(R.id.equal_currency);
        exchangeRateText = (TextView)view.findViewById(R.id.exchange_rat);

        view.findViewById(R.id.rmb_line).setOnClickListener(this);
        view.findViewById(R.id.sb_line).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        submitButton.setOnClickListener(this);

        // Runs on every view creation, so the balances are fetched again whenever the view is
        // rebuilt.
        loadCurrencyInfo();
    }

    private void loadCurrencyInfo() {

        Subscription subscription = NetworkManager.getInstance().currencyInit(activity.dismissLoadingAction, activity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        // Any other response shape leaves the balances at their previous values
                        // (0.0 at first), and updateView still runs.
                        if (data instanceof JsonObject) {
                            balanceUsd = ((JsonObject)data).get("balanceUSD").getAsDouble();
                            balanceCny = ((JsonObject)data).get("balanceCNY").getAsDouble();
                        }

                        updateView();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        Timber.e(e, "CurrencySetActivity");
                    }
                });

        subscriptions.add(subscription);
    }

    private void updateView() {
        // Preselects CNY only when the panel first becomes visible, so a later refresh does not
        // overwrite a row the user tapped. Example: balanceUsd 12.5 with the panel hidden shows
        // the panel, sets currency to "CNY" and enables submit; balanceUsd 0 leaves currency
        // unchanged.
        if(balanceUsd > 0) {
            if(balanceInfo.getVisibility() != View.VISIBLE) {
                balanceInfo.setVisibility(View.VISIBLE);
                currency = "CNY";
            }
        }

        // Always shows the USD balance, formatted by double-to-string concatenation, so 12.5
        // displays as "12.5".
        accountBalance.setText("" + balanceUsd);

        // Submit gets its active style only once a currency is set; nothing resets currency to
        // empty, so the style is never reverted.
        if(!StringUtil.isEmpty(currency)) {
            submitButton.setBackgroundResource(R.color.ll_color_yellow);
            submitButton.setTextColor(getResources().getColor(R.color.text_color_22));

            // CNY shows the server's converted balanceCny; USD simply repeats balanceUsd as its
            // equivalent.
            if("CNY".equals(currency)) {
                rmbCheck.setImageResource(R.mipmap.check_on);
                sbCheck.setImageResource(R.mipmap.check_off);
                equalConversionText.setText("" + balanceCny);
                exchangeRateText.setText(getString(R.string.exchange_rate_conversion));
                equalCurrencyText.setText(getString(R.string.rb_label));
            } else {
                sbCheck.setImageResource(R.mipmap.check_on);
                rmbCheck.setImageResource(R.mipmap.check_off);
                equalConversionText.setText("" + balanceUsd);
                exchangeRateText.setText(getString(R.string.equal_conversion));
                equalCurrencyText.setText(getString(R.string.sb_label));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rmb_line:
                currency = "CNY";
                updateView();
                break;

            case R.id.sb_line:
                currency = "USD";
                updateView();
                break;

            case R.id.submit:
                // Taps on submit are ignored until a row has been chosen.
                if(StringUtil.isEmpty(currency)) {
                    return;
                }

                String rb = getString(R.string.rb_label);
                String sb = getString(R.string.sb_label);
                // Every value other than "USD" uses the CNY label in the confirmation text.
                String currStr = "USD".equals(currency) ? sb : rb;
                String message = String.format(getString(R.string.cofim_currency), currStr);
                activity.showChoiceDialog(getString(R.string.tip), message, getString(R.string.currency_cancel), getString(R.string.currency_submit), new MessageDialog.MessageDialogListener() {
                    @Override
                    public void confirm() {
                        submitCurrency();
                    }

                    @Override
                    public void cancel() {

                    }
                });

                break;

            case R.id.back:
                // Leaving asks for confirmation first; confirming logs out and returns to the
                // login screen, while cancelling does nothing.
                activity.showConfirmDialog(getString(R.string.tip), getString(R.string.login_perfect_tips), new MessageDialog.MessageDialogListener() {
                    @Override
                    public void confirm() {
                        AccountManager.getInstance().logout();
                        activity.showLogin();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;

        }
    }

    /**
     * Sends the chosen currency code. On success the cached user is refreshed and MainActivity is
     * opened; on failure the server's error message is shown in a dialog.
     */
    private void submitCurrency() {
        Subscription subscription = NetworkManager.getInstance().currencySet(currency, activity.dismissLoadingAction, activity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<User>() {
                    @Override
                    public void onSuccess(User data) {
                        AccountManager.getInstance().refreshUser();
                        activity.openActivity(MainActivity.class);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        activity.showMessageDialog(getString(R.string.tip), e.getMessage(), null);
                    }
                });

        subscriptions.add(subscription);
    }

    public void setActivity(LoginActivity activity) {
        this.activity = activity;
    }


    /**
     * The greenrobot EventBus calls this on the main thread when AccountManager posts
     * RefreshTokenInvalidEvent. It tells the user about the other-device login, clears the session
     * and backs out of the screen.
     */
    public void onEventMainThread(AccountManager.RefreshTokenInvalidEvent event) {
        activity.showMessageDialog(getString(R.string.already_logout), getString(R.string.login_on_other_device), null);
        AccountManager.getInstance().logout();
        activity.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Unregisters on every view teardown, while registration happens only in the first
        // onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
