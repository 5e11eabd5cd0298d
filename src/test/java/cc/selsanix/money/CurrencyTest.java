/*
 * Checks the currency screen: a 10 dollar balance is offered as 68.0 RMB, and confirming RMB
 * changes the account's currency and converts its balance on the server.
 */
package cc.selsanix.money;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.MainActivity;

import static org.junit.Assert.assertEquals;

public class CurrencyTest extends MoneyBase {
    private static JsonObject user(JsonObject me) throws Exception {
        return api("GET", "api/user/info/" + id(me), token(me)).getAsJsonObject("data");
    }

    /** The currency screen: a dollar balance offers RMB at the exchange rate; confirming makes RMB the account's currency. */
    @Test
    public void setsTheCurrency() throws Exception {
        JsonObject me = start("Ann");
        fund(me, "10");
        run("start CurrencySetActivity");
        shows("account_balance", "10.0");
        // At the rate shown here, 10 dollars equals 68.0 RMB.
        shows("equal_conversion", "68.0");
        run("click sb_line");
        assertEquals("10.0", text("equal_conversion"));
        assertEquals("USD", text("equal_currency"));
        run("click rmb_line", "click submit");
        shows("text_content", "Set your currency to RMB?");
        run("click text_confirm");
        on(MainActivity.class);
        assertEquals("CNY", user(me).get("currency").getAsString());
        // The wallet is converted along with the currency: 10 USD becomes 68.0.
        assertEquals(68.0, balance(me), 0.001);
    }
}
