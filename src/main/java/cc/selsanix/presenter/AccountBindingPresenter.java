package cc.selsanix.presenter;

import cc.selsanix.activity.base.BaseActivity;

/**
 * Binds a phone (type 1) or e-mail (type 2) to an account that has none. The server sets the
 * account the same way as a change, so the request and its answer are ModifyAccountPresenter's.
 */
public class AccountBindingPresenter extends ModifyAccountPresenter {

    public AccountBindingPresenter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    public void bindAccount(int type, String password, String account, String countryCode, String phoneCode) {
        modifyAccount(type, password, account, countryCode, phoneCode);
    }
}
