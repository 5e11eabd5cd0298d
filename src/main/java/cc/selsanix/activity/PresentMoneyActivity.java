package cc.selsanix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.im.model.PresentMesageElement;
import cc.selsanix.utils.MessageManager;

import com.google.gson.JsonElement;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

/**
 * Sends a present (money from my balance, with a message) to the user in extra "user".
 */
public class PresentMoneyActivity extends BaseActivity {
    private User user;
    private EditText amountInput;
    private EditText contentInput;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_money);
    }

    @Override
    public void initData() {
        user = (User) getIntent().getExtras().get("user");
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.reward));
        ((TextView) findViewById(R.id.name)).setText(user.getFull_name());
        amountInput = (EditText) findViewById(R.id.amount);
        contentInput = (EditText) findViewById(R.id.content);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.submit) {
            return;
        }
        double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            showToast(getString(R.string.input_amount));
            return;
        }
        subscriptions.add(NetworkManager.getInstance().presentMoney(user.getUser_id(), amount,
                contentInput.getText().toString().trim(), showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        // The present goes to the receiver as a chat message, which he opens.
                        MessageManager.getInstance().sendMessage(TIMManager.getInstance().getConversation(TIMConversationType.C2C, user.getUser_id()),
                                PresentMesageElement.create(result.getAsJsonObject().get("reward_id").getAsString(), contentInput.getText().toString().trim()), null);
                        showToast(getString(R.string.onlineSuccess));
                        finish();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showMessageDialog(getString(R.string.tip), e.getMessage(), null);
                    }
                }));
    }
}
