package cc.selsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.LLCrypto;
import cc.selsanix.utils.StringUtil;

import com.google.gson.JsonElement;

/**
 * Asks for the account password and checks it with the server; then opens the screen given as
 * extra "next" with the extras "reset_type" and "password" (encrypted), or without "next" answers
 * RESULT_OK (the wallet's withdrawal), and closes.
 */
public class PasswordCheckActivity extends BaseActivity {
    private EditText passwordInput;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_check);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.v_password));
        passwordInput = (EditText) findViewById(R.id.password);
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.next) {
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (StringUtil.isEmpty(password)) {
            showMessageDialog(getString(R.string.tip), getString(R.string.v_password), null);
            return;
        }
        final String encrypted = LLCrypto.encrypt(password);
        subscriptions.add(NetworkManager.getInstance().verifyPassword(encrypted, showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        if (!getIntent().hasExtra("next")) {
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                        Intent intent = new Intent(PasswordCheckActivity.this, (Class<?>) getIntent().getSerializableExtra("next"));
                        intent.putExtra("reset_type", getIntent().getStringExtra("reset_type"));
                        intent.putExtra("password", encrypted);
                        openActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showMessageDialog(getString(R.string.tip), e.getMessage(), null);
                    }
                }));
    }
}
