package cc.selsanix.money;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CurrencyTest extends MoneyBase {
    private static JsonObject user(JsonObject me) throws Exception {
        return api("GET", "api/user/info/" + id(me), token(me)).getAsJsonObject("data");
    }

    /** The currency screen: a dollar balance offers RMB at the exchange rate; confirming makes RMB the account's currency. */
    @Test
    public void setsTheCurrency() throws Exception {
        JsonObject me = start("Ann");
        fund(me, "10");
        run("start CurrencySetActivity", "wait 500");
        assertEquals("10.0", text("account_balance"));
        assertEquals("68.0", text("equal_conversion"));
        run("click sb_line");
        assertEquals("10.0", text("equal_conversion"));
        assertEquals("USD", text("equal_currency"));
        run("click rmb_line", "click submit", "wait 300");
        assertEquals("Set your currency to RMB?", text("text_content"));
        run("click text_confirm", "wait 500");
        assertTrue(device.front() instanceof MainActivity);
        assertEquals("CNY", user(me).get("currency").getAsString());
        assertEquals(68.0, balance(me), 0.001);
    }
}
