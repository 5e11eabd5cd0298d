/*
 * Finishes registration through a third-party account, with an optional invitation code. The
 * launching intent supplies the account, the platform type (3 when absent), the nickname, the
 * avatar address and the union id. Both buttons pass the same values to presenter.register: the
 * login button sends an empty code and the submit button sends the typed text. initData must have
 * run before a click, because register reads the fields it fills.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.OtherAccountRegisterPresenter;

public class InvitationCodeActivity extends BaseActivity {
    private EditText invitationCodeInput;

    OtherAccountRegisterPresenter presenter;
    private String account;
    private int type;
    private String niceName;
    private String remoteAvatar;
    /**
     * The "" default lasts only until initData, where getStringExtra replaces it, with null if the
     * intent has no "unionid".
     */
    private String unionId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_code);
        presenter =new OtherAccountRegisterPresenter(this);

    }

    @Override
    protected boolean showsBackButton() {
        return true;
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public void initData() {
        setTitleText(getString(R.string.invitation));
        account = getIntent().getStringExtra("account");
        type = getIntent().getIntExtra("type", 3);
        niceName = getIntent().getStringExtra("niceName");
        remoteAvatar = getIntent().getStringExtra("remote_avatar");
        unionId = getIntent().getStringExtra("unionid");
    }

    @Override
    public void initView() {
        invitationCodeInput = (EditText) findViewById(R.id.invitation_code);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.login:
                presenter.register(type,account,unionId,niceName,"",remoteAvatar);
                break;
            case R.id.submit:
                 presenter.register(type,account,unionId,niceName,invitationCodeInput.getText().toString(),remoteAvatar);
                break;
        }
    }
}
