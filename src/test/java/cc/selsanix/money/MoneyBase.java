package cc.selsanix.money;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import cc.selsanix.activity.MainActivity;
import host.AppTest;
import stubs.backend.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The money area's steps: a signed-in start, the main tabs, a page's links, a wallet with money. */
abstract class MoneyBase extends AppTest {
    /** Signs in a new user of the name and waits for the main screen; returns the token JSON. */
    JsonObject start(String name) throws Exception {
        JsonObject me = signedIn(newPhone(), name);
        waitUntil("the main screen", 10000, () -> device.front() instanceof MainActivity);
        return me;
    }

    /** Chooses tab i of the main screen (3 is Profile). */
    void tab(int i) throws Exception {
        ((TabLayout) ReflectionHelpers.getField(device.front(), "tabLayout")).getTabAt(i).select();
        run("wait 300");
    }

    WebView web() {
        return (WebView) device.view("webview");
    }

    /** The user taps a link to url on the page shown. */
    void tap(String url) throws Exception {
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
        run("wait 500");
    }

    /** The page shown starts loading url. */
    void pageStarted(String url) throws Exception {
        shadowOf(web()).getWebViewClient().onPageStarted(web(), url, null);
        run("wait 100");
    }

    String loaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /** Taps the shown view with this text (or the clickable view around it), once it shows. */
    void clickText(String text) throws Exception {
        View v = null;
        for (int t = 0; t < 300 && (v = find(device.front().getWindow().getDecorView(), text)) == null; t++) device.waitMs(50);
        if (v == null) throw new AssertionError("no " + text + " shows");
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        run("wait 300");
    }

    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Row i of the list shown (laid out on a 480x800 screen). */
    View row(String listId, int i) {
        View root = device.view(listId).getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return ((ViewGroup) device.view(listId)).getChildAt(i);
    }

    /** Runs the app until what() equals want (up to 15 s), then asserts it. */
    void expect(Object want, Callable<Object> what) throws Exception {
        for (int t = 0; t < 300 && !want.equals(value(what)); t++) device.waitMs(50);
        assertEquals(want, what.call());
    }

    private static Object value(Callable<Object> what) {
        try {
            return what.call();
        } catch (Exception e) {
            return null;
        }
    }

    void toast(String want) throws Exception {
        expect(want, device::latestToast);
    }

    void shows(String id, String want) throws Exception {
        expect(want, () -> text(id));
    }

    void on(Class<?> screen) throws Exception {
        expect(screen, () -> device.front().getClass());
    }

    String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    static String token(JsonObject me) {
        return me.get("access_token").getAsString();
    }

    static String id(JsonObject me) {
        return me.get("user_id").getAsString();
    }

    static double balance(JsonObject me) throws Exception {
        return api("GET", "v1/wallet", token(me)).get("balance").getAsDouble();
    }

    /** Tops up the user's wallet through a gateway, which the test reports paid. */
    static void fund(JsonObject me, String amount) throws Exception {
        api("POST", "api/alipay/payment", token(me), "amount", amount);
        TestBackend.payLastTopUp(id(me));
    }
}
