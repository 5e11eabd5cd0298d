package cc.selsanix.activity;

import cc.selsanix.common.HttpConstants;

/**
 * PayPal top-up of extra "amount": the FenQiLe flow against the PayPal order request.
 */
public class PayActivity extends FenQiLeActivity {

    @Override
    protected String payUrl() {
        return HttpConstants.PAYPAL_PAY_URL;
    }

    @Override
    protected String successPath() {
        return "paypal/payment_return/success";
    }
}
