package cc.selsanix.account;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import host.AppTest;


/** Helpers of the start and account tests. */
abstract class AccountTest extends AppTest {
    String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    /** The text of a view of the front screen itself (not of a dialog over it). */
    String frontText(int id) {
        return ((TextView) device.front().findViewById(id)).getText().toString();
    }

    /** Starts the app signed out and touches the intro: the login form shows. */
    void toLoginForm() throws Exception {
        launch();
        run("wait 2500", "click an_view");
    }

    /** Picks tab i of the login form (0 code, 1 password). */
    void tab(int i) {
        ((ViewGroup) device.view("tab_host")).getChildAt(i).performClick();
        device.settle();
    }

    /** Types the phone, asks the app for a code and types the code the "SMS" brought. */
    void phoneAndCode(String zone, String phone) throws Exception {
        run("type phone " + phone, "click getCode", "wait 300");
        run("type vCode " + api("GET", "relay/sms/last", null, "zone", zone, "phone", phone)
                .getAsJsonObject("data").get("code").getAsString());
    }

    /** Another app (a browser, the host) opens this intent. */
    void openFromOutside(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run("wait 300");
    }

    void waitFor(Class<?> screen) throws Exception {
        waitUntil(screen.getSimpleName(), 10000, () -> screen.isInstance(device.front()));
    }

    /** The transform the app applies to passwords before sending them (LLCrypto). */
    static String enc(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }
}
