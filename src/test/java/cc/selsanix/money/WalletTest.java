package cc.selsanix.money;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.AlipayActivity;
import cc.selsanix.activity.FenQiLeActivity;
import cc.selsanix.activity.PasswordCheckActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.WithdrawCashActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.utils.LLCrypto;
import stubs.backend.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends MoneyBase {
    /** Profile ▸ Wallet ▸ Top up: Alipay's page left unpaid fails; an instalment (FenQiLe) reported paid tops the wallet up. */
    @Test
    public void topsUpTheWallet() throws Exception {
        JsonObject me = start("Ann");
        tab(3);
        run("click walletlayout", "wait 300");
        // The wallet URL carries the user's access token as the access_token query parameter.
        assertEquals(HttpConstants.WALLET_URL + "?access_token=" + token(me), loaded());
        // The load also sends a language-code header, here en.
        assertEquals("en", shadowOf(web()).getLastAdditionalHttpHeaders().get("language-code"));
        tap(HttpConstants.RECHARGE_URL);
        pageStarted(loaded());
        assertEquals("Top-up history", text("action_submit"));
        tap("selsanix://recharge?amount=12.5");
        assertEquals("$12.5", text("total"));
        run("click payBtn");
        expect(true, () -> loaded().startsWith(HttpConstants.BASE_URL + "web/pay/"));
        // Leaving the payment page without paying must end in the failure toast.
        run("back");
        toast("Payment failed");
        run("click fenqile", "click payBtn");
        on(FenQiLeActivity.class);
        expect(true, () -> loaded() != null); // its order is made
        // The backend marks Ann's latest top-up as paid, so going back from FenQiLe finds it
        // settled and reports success.
        TestBackend.payLastTopUp(id(me));
        run("back");
        toast("Payment done");
        on(WebActivity.class);
        assertEquals(12.5, balance(me), 0.001);
        run("menu action_submit");
        assertEquals(HttpConstants.RECHARGE_HISTORY_URL + "?access_token=" + token(me), loaded());
        run("start WalletActivity");
        shows("balance_count", "12.5");
        // AlipayActivity started directly with a float amount extra of 5 also opens a page under
        // BASE_URL web/pay/.
        device.front().startActivity(new Intent(device.front(), AlipayActivity.class).putExtra("amount", 5f));
        run("wait 100");
        expect(true, () -> loaded().startsWith(HttpConstants.BASE_URL + "web/pay/"));
    }

    /** The withdraw page: a PayPal receiving account, then the password check starts the page's withdrawal. */
    @Test
    public void withdrawsCash() throws Exception {
        JsonObject me = start("Ann");
        api("POST", "api/setting/set_password", token(me), "password", LLCrypto.encrypt("secret1"));
        tab(3);
        run("click walletlayout", "wait 300");
        tap(HttpConstants.WITHDRAW_CASH_URL);
        pageStarted(loaded());
        assertEquals("Withdrawals", text("action_submit"));
        // The set_account link with auth_account=0 and change=0 opens the account form, which
        // starts on the Alipay type.
        tap("selsanix://set_account?auth_account=0&change=0");
        assertEquals("Alipay account", text("account_type_label"));
        run("click cash_type", "item list 1", "click text_confirm");
        assertEquals("PayPal account", text("account_type_label"));
        // Picking list item 1 switches the form to PayPal, which hides the real-name field.
        assertFalse(device.view("real_name").isShown());
        // Submitting while the receiving account is still empty keeps the user on
        // WithdrawCashActivity.
        run("click submit", "wait 300");
        assertTrue(device.front() instanceof WithdrawCashActivity);
        run("type receiver_account ann@paypal.example", "click submit");
        expect("javascript:getInfo(1,'null')", this::loaded);
        tap("selsanix://withdraw");
        // A wrong password shows the error in a dialog and stays on the password check; the dialog
        // must be confirmed before retyping.
        run("type password wrong1", "click next");
        shows("text_content", "wrong password");
        assertTrue(device.front() instanceof PasswordCheckActivity);
        run("click text_confirm", "type password secret1", "click next");
        expect("javascript:startWithdraw()", this::loaded);
    }

    /** Back from the top-up page, the wallet shows the new balance. */
    @Test
    public void walletShowsTheBalanceAfterATopUp() throws Exception {
        JsonObject me = start("Ann");
        run("start WalletActivity");
        // A new account starts with a balance shown as 0.0.
        shows("balance_count", "0.0");
        run("click rechargeLinear");
        fund(me, "12.5");
        run("back");
        // Going back from the top-up page must show the amount funded while that page was open.
        shows("balance_count", "12.5");
    }
}
