package cc.selsanix.net.handler;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.EncryptedTokenInfo;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.GsonManager;

/**
 * The token of an e-mail login (the token JSON) is saved as the account's login.
 */
public class LoginResponseHandler extends ScreenResponseHandler<BaseActivity> {
    private final String account;

    public LoginResponseHandler(BaseActivity activity, String account) {
        super(activity);
        this.account = account;
    }

    @Override
    protected void onResult(String body) {
        EncryptedTokenInfo token = GsonManager.getInstance().createGson().fromJson(body, EncryptedTokenInfo.class);
        AccountManager.getInstance().saveLogin(false, token, "", account, "2");
    }
}
