package cc.selsanix.presenter;

import cc.selsanix.activity.BindingEmailActivity;
import cc.selsanix.activity.base.BaseActivity;

/**
 * Binds a phone (type 1) or e-mail (type 2) to an account that has none. The server sets the
 * account the same way as a change, so the request and its answer are ModifyAccountPresenter's;
 * a bound e-mail goes on to its verification notice (BindingEmailActivity.next).
 */
public class AccountBindingPresenter extends ModifyAccountPresenter {
    private BaseActivity baseActivity;

    public AccountBindingPresenter(BaseActivity baseActivity) {
        super(baseActivity);
        this.baseActivity = baseActivity;
    }

    public void bindAccount(int type, String password, String account, String countryCode, String phoneCode) {
        modifyAccount(type, password, account, countryCode, phoneCode);
    }

    @Override
    public void onSuccess(String response) {
        if (baseActivity instanceof BindingEmailActivity) {
            baseActivity.hideLoading();
            ((BindingEmailActivity) baseActivity).next();
        } else {
            super.onSuccess(response);
        }
    }
}
