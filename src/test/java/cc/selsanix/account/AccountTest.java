package cc.selsanix.account;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import host.AppTest;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the start and account tests. */
abstract class AccountTest extends AppTest {
    /** Script lines, the front screen being the running task's top (dialogs show only there). */
    void r(String... lines) throws Exception {
        for (String line : lines) {
            top();
            device.run(line);
        }
        top();
    }

    /** The front screen, and the screens about to open, are the running tasks' tops. */
    void top(Class<?>... opening) {
        if (device.front() == null) return;
        List<Class<?>> screens = new ArrayList<>(Arrays.asList(opening));
        screens.add(device.front().getClass());
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (Class<?> screen : screens) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(device.front(), screen);
            tasks.add(task);
        }
        shadowOf((ActivityManager) device.front().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** A finger put down on the view (it has only a touch listener). */
    void touch(String id) {
        long t = SystemClock.uptimeMillis();
        device.view(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        device.settle();
    }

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
        r("wait 2500");
        touch("an_view");
    }

    /** Picks tab i of the login form (0 code, 1 password). */
    void tab(int i) {
        ((ViewGroup) device.view("tab_host")).getChildAt(i).performClick();
        device.settle();
    }

    /** Types the phone, asks the app for a code and types the code the "SMS" brought. */
    void phoneAndCode(String zone, String phone) throws Exception {
        r("type phone " + phone, "click getCode", "wait 300");
        r("type vCode " + api("GET", "relay/sms/last", null, "zone", zone, "phone", phone)
                .getAsJsonObject("data").get("code").getAsString());
    }

    /** Another app (a browser, the host) opens this intent. */
    void openFromOutside(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        r("wait 300");
    }

    void waitFor(Class<?> screen) throws Exception {
        waitUntil(screen.getSimpleName(), 10000, () -> screen.isInstance(device.front()));
        top();
    }

    /** The transform the app applies to passwords before sending them (LLCrypto). */
    static String enc(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }
}
