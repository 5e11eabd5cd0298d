/*
 * Collects a receiver account for withdrawals. The user picks type 1 or type 2 (type 2 also needs
 * a real name), submit turns active once the required fields are filled, and NetworkManager
 * registers the account. initData builds both receiver types and reads the auth_account and change
 * extras; initViews wires the text watchers and calls initView; selectReceiverType resets the form
 * for a new type. Success finishes with result 11 (type) for a normal account or 12 (type and
 * account) when auth_account is set, and failure re-checks the fields so submit can be used again.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.ReceiverTypeDialog;
import cc.selsanix.datacenter.model.ReceiverType;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.StringUtil;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class WithdrawCashActivity extends BaseActivity implements TextWatcher, ReceiverTypeDialog.ReceiverTypeListener {

    private TextView accountTypeLabel;
    private EditText receiverAccountField;
    private EditText receiverNameField;
    private Button submitButton;
    private View realNameView;
    private View line;

    /**
     * Starts at 2. It picks which fields are required and the label, and it is sent with the
     * account and returned in the result intent.
     */
    private int type = 2;
    /**
     * Recomputed by afterTextChanged. It is cleared at submit so further taps do nothing until a
     * failure re-checks the fields or a success finishes the activity.
     */
    boolean canSubmit = false;
    /**
     * When set, the type picker is disabled, type is forced to 2, and submission uses
     * receiverJiGouAccount with result code 12.
     */
    private boolean authAccount = false;
    private boolean changeAccount = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_cash);
    }

    /**
     * Filled in initData with type 2 first, then type 1. The picker dialog shows this list.
     */
    List<ReceiverType> receiverTypes = new ArrayList<>();

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        Subscription sub;
        switch(v.getId()) {
            case R.id.cash_type:
                // The picker opens only for a normal account when the user's currency is not
                // "CNY". Otherwise the current type stays.
                if(!authAccount && !"CNY".equals(getAppData().getUserSettings().getCurrency())) {
                    ReceiverTypeDialog dialog = new ReceiverTypeDialog();
                    dialog.setActivity(this);
                    dialog.setReceiverTypes(receiverTypes);
                    dialog.setReceiverTypeListener(this);
                    dialog.show(getSupportFragmentManager(), "ReceiverTypeDialog");
                }
                break;
            case R.id.submit:
                if(canSubmit) {
                    // Cleared before the request starts, so a second tap while it runs sends
                    // nothing.
                    canSubmit = false;
                    if(!authAccount) {
                        sub = NetworkManager.getInstance()
                                .receiverAccount(receiverAccountField.getText().toString(), type, receiverNameField.getText().toString(), showLoadingAction, dismissLoadingAction)
                                .subscribe(new HttpResponseSubscriber<JsonElement>() {

                                    @Override
                                    public void onSuccess(JsonElement data) {
                                        canSubmit = true;
                                        Intent intent = new Intent();
                                        intent.putExtra("type", type);
                                        setResult(11, intent);
                                        WithdrawCashActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailure(ApiException apiEx) {
                                        // The Editable argument is not read. The call re-checks
                                        // the fields, so submit becomes usable again if they are
                                        // still filled.
                                        WithdrawCashActivity.this.afterTextChanged(null);
                                    }
                                });

                    } else {
                        final String account = receiverAccountField.getText().toString();
                        sub = NetworkManager.getInstance()
                                .receiverJiGouAccount(account, type, receiverNameField.getText().toString(), showLoadingAction, dismissLoadingAction)
                                .subscribe(new HttpResponseSubscriber<JsonElement>() {

                                    @Override
                                    public void onSuccess(JsonElement data) {
                                        canSubmit = true;
                                        Intent intent = new Intent();
                                        intent.putExtra("type", type);
                                        // The account is the one captured at submit time, not
                                        // read from the field at success time.
                                        intent.putExtra("account", account);
                                        // Result 12 carries the account for the caller. The normal
                                        // path returns 11 with the type only.
                                        setResult(12, intent);
                                        WithdrawCashActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailure(ApiException apiEx) {
                                        WithdrawCashActivity.this.afterTextChanged(null);
                                    }
                                });
                    }
                    subscriptions.add(sub);
                }
                break;
        }
    }
    @Override
    public void initData() {
        this.authAccount = getIntent().getBooleanExtra("auth_account", false);
        this.changeAccount = getIntent().getBooleanExtra("change", false);
        ReceiverType type1 = new ReceiverType();
        type1.setType(2);
        type1.setName(getString(R.string.alipay_label));
        receiverTypes.add(type1);
        ReceiverType type = new ReceiverType();
        type.setType(1);
        type.setName(getString(R.string.paypal));
        receiverTypes.add(type);
        // An auth account is always type 2, whatever was set before.
        if(this.authAccount)
            this.type = 2;
    }

    @Override
    public void initViews() {
        if(this.changeAccount) {
            this.setHeaderTitle(getString(R.string.change_account));
        }
        this.receiverAccountField = (EditText) findViewById(R.id.receiver_account);
        this.receiverNameField = (EditText) findViewById(R.id.receiver_name);
        receiverAccountField.addTextChangedListener(this);
        this.submitButton = (Button) findViewById(R.id.submit);
        receiverNameField.addTextChangedListener(this);
        this.realNameView = findViewById(R.id.real_name);
        this.line = findViewById(R.id.line);
        accountTypeLabel = (TextView) findViewById(R.id.account_type_label);
        initView();
    }

    /**
     * Clearing the fields fires the text watchers added in initViews, so canSubmit drops to false
     * along with the grey background. A type other than 1 or 2 leaves the visibility and label
     * unchanged.
     */
    public void initView() {
        this.receiverAccountField.setText("");
        this.receiverNameField.setText("");
        this.submitButton.setBackgroundResource(R.drawable.corners_bg_8);
        switch(type) {
            case 1:
                this.realNameView.setVisibility(View.GONE);
                this.line.setVisibility(View.GONE);
                this.accountTypeLabel.setText(getString(R.string.paypal_label));
                break;
            case 2:
                this.realNameView.setVisibility(View.VISIBLE);
                this.line.setVisibility(View.VISIBLE);
                this.accountTypeLabel.setText(getString(R.string.alipay_label));
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Type 1 needs only the account. Type 2 needs both account and name. Any other type never
        // allows submit. For example, type 2 with an account and an empty name gives false and the
        // grey background.
        if(1 == type && !StringUtil.isEmpty(receiverAccountField.getText().toString()))
            canSubmit = true;
        else if(2 == type && !StringUtil.isEmpty(receiverAccountField.getText().toString()) && !StringUtil.isEmpty(receiverNameField.getText().toString()))
            canSubmit = true;
        else
            canSubmit = false;
        if(canSubmit)
            this.submitButton.setBackgroundResource(R.drawable.corners_min_blue_bg);
        else
            this.submitButton.setBackgroundResource(R.drawable.corners_bg_8);
    }

    @Override
    public void selectReceiverType(ReceiverType type) {
        if(type != null) {
            this.type = type.getType();
            initView();
        }
    }
}
