package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device (host side only): under Robolectric it launches the app's LAUNCHER activity, then each
 * activity and service the app starts, and gives the front screen the input of a script, a command a line:
 * click id [n] | type id text | item id position | menu id | back | wait ms | screen [file.png]
 * | start Activity [key=value | key:int=1 | key:long=1 | key:bool=true | key:double=1.5 ...] | open uri. Ids are R.id names.
 * An item of a pager is its page. Its camera app answers a photo request with a small picture; its media player
 * plays any sound as a one-second clip; it has a location fix. Services run until the app stops them; a covered activity, or one sent home, is stopped.
 */
public class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> forResult = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int toastsSeen;
    private List<Notification> notesSeen = new ArrayList<>();
    private boolean home; // the front activity is stopped: the user went to the home screen (or those over it were cleared)
    private boolean holdResume; // closing those cleared for an activity that comes or gets a new intent

    public Device() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) == null) { // a place of its own, unless one is set
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLongitude(121.47);
            here.setLatitude(31.23);
            here.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(here);
        }
    }

    public Device launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app.getPackageName(), info.activityInfo.name);
        open(main, false);
        settle();
        return this;
    }

    /** Runs one script line; returns what it prints. */
    public String run(String line) throws Exception {
        String[] w = line.trim().split("\\s+", 3);
        String out = "";
        switch (w[0]) {
            case "": case "#": return "";
            case "click": click(w.length > 2 ? shown(w[1]).get(Integer.parseInt(w[2])) : view(w[1])); break;
            case "type": ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "item": item(view(w[1]), Integer.parseInt(w[2])); break;
            case "menu": shadowOf(front()).clickMenuItem(id(w[1])); break;
            case "back": back(); break;
            case "wait": waitMs(Long.parseLong(w[1])); return "";
            case "screen": out = screen(w.length > 1 ? w[1] : null); break;
            case "start": start(line.trim().split("\\s+")); break;
            case "open": open(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])).addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), false); break;
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
        settle();
        return out;
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper (and lets background threads work) for ms of clock time. */
    public void waitMs(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
        }
    }

    public View view(String idName) {
        int id = id(idName);
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + idName + " on " + front().getClass().getSimpleName());
    }

    /** The shown views with that id, front window first, each window in the order of its tree. */
    private List<View> shown(String idName) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) shown(root, id(idName), found);
        return found;
    }

    private static void shown(View v, int id, List<View> found) {
        if (!v.isShown()) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    public String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** The windows to search, front first: a view the app laid over all, a showing popup or dialog, the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            View v = overlays.get(i);
            if (!v.getClass().getName().endsWith("DecorView") && v.isShown()) roots.add(v);
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null && onFront(popup.getContentView().getContext())) {
            roots.add(popup.getContentView().getRootView());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs(); // a dialog shown again (its activity restarted) is listed again
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View decor = dialogs.get(i).getWindow().getDecorView();
            if (dialogs.get(i).isShowing() && !roots.contains(decor) && onFront(dialogs.get(i).getContext())) roots.add(decor);
        }
        if (front() != null) roots.add(front().getWindow().getDecorView());
        return roots;
    }

    /** Whether a window of that context can be on top: the front activity's, or the app's own; a covered activity's lie under the front. */
    private boolean onFront(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || c == front();
    }

    /**
     * A finger's tap in the middle of the view, scrolled into sight first: down and up go to its window, whose deepest
     * view there that takes touches gets them (a clickable parent for a child that takes none; a list for its rows).
     * Returns false, doing nothing, where no finger reaches it (out of its window, of no size, or under another view).
     */
    private static boolean tap(View v) {
        View root = v.getRootView();
        if (root.getWidth() == 0) layout(root);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        if (v.getWidth() == 0 || v.getHeight() == 0 || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()
                || !onTop(root, v, x, y)) return false;
        touch(root, x, y);
        return true;
    }

    /** Whether the view is the one on top at x, y of its window, or holds it (no other view lies over it there). */
    private static boolean onTop(View root, View v, float x, float y) {
        View at = root;
        while (at != v && at instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) at;
            at = null;
            for (int i = g.getChildCount() - 1; i >= 0 && at == null; i--) {
                View c = g.getChildAt(i);
                int[] p = new int[2];
                c.getLocationInWindow(p);
                if (c.isShown() && x >= p[0] && y >= p[1] && x < p[0] + c.getWidth() && y < p[1] + c.getHeight()) at = c;
            }
        }
        return at == v;
    }

    /** Down and up (60 ms later) at x, y of the view (in its coordinates), then the time a press shows. */
    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        down.recycle();
        up.recycle();
    }

    /** A tap; a view out of a finger's reach (no swipe of the stand-in brings it on screen) is touched where it lies. */
    private static void click(View v) {
        if (!tap(v)) touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    private void item(View v, int position) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            layout(list);
            if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                list.setSelection(position);
                layout(list);
            }
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row == null) throw new IllegalArgumentException("no row " + position);
            boolean enabled = !(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(position);
            if (!tap(row) && enabled) list.performItemClick(row, position, list.getAdapter().getItemId(position)); // out of reach
        } else if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            rv.scrollToPosition(position);
            layout(rv);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            if (holder == null) throw new IllegalArgumentException("no row " + position);
            if (!tap(holder.itemView)) holder.itemView.performClick(); // out of reach
        } else if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(position, false); // a swipe to that page
        } else if (v instanceof ViewGroup && list((ViewGroup) v) != null) {
            item(list((ViewGroup) v), position);
        } else {
            throw new IllegalArgumentException("not a list: " + v);
        }
    }

    /** The first list inside a view that holds one (a pull-to-refresh frame). */
    private static View list(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof AdapterView || c instanceof RecyclerView) return c;
            View inner = c instanceof ViewGroup ? list((ViewGroup) c) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The back key, to the front window (a popup or dialog, else the activity). */
    private void back() {
        View root = roots().get(0);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (root == front().getWindow().getDecorView()) front().dispatchKeyEvent(key);
            else root.dispatchKeyEvent(key);
        }
    }

    /** Closes every activity and service still open (the end of a run). */
    public void closeAll() {
        while (!stack.isEmpty()) close(stack.size() - 1);
        for (ServiceController<? extends Service> sc : services.values()) sc.destroy(); // the process ends: its services too
        services.clear();
    }

    private String screen(String file) throws Exception {
        StringBuilder sb = new StringBuilder();
        Activity a = front();
        sb.append("screen ").append(a == null ? "(none)" : a.getClass().getName()).append(home ? " (sent home)" : "").append('\n');
        for (View root : roots()) describe(root, sb);
        int toasts = shadowOf(app).getShownToasts().size();
        if (toasts > toastsSeen) sb.append("toast: ").append(latestToast()).append('\n');
        toastsSeen = toasts;
        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : notes) {
            if (!notesSeen.contains(n)) sb.append("notification: ").append(shadowOf(n).getContentTitle()).append(": ").append(shadowOf(n).getContentText()).append('\n');
        }
        notesSeen = notes;
        if (file != null && a != null) {
            View root = roots().get(0);
            layout(root);
            root.getViewTreeObserver().dispatchOnPreDraw(); // as a frame does between layout and draw (a text view scrolls to its cursor)
            Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream os = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
        return sb.toString();
    }

    private void describe(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        String name = null;
        if (v.getId() > 0) {
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (name != null || (text != null && text.length() > 0)) {
            sb.append("  ").append(name == null ? "-" : name).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) sb.append(" \"").append(text).append('"');
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb);
        }
    }

    private void start(String[] w) {
        String cls = w[1].contains(".") ? w[1] : app.getPackageName() + ".activity." + w[1];
        Intent intent = new Intent().setClassName(app.getPackageName(), cls);
        for (int i = 2; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            String[] kt = kv[0].split(":", 2);
            String type = kt.length > 1 ? kt[1] : "";
            if (type.equals("int")) intent.putExtra(kt[0], Integer.parseInt(kv[1]));
            else if (type.equals("long")) intent.putExtra(kt[0], Long.parseLong(kv[1]));
            else if (type.equals("bool")) intent.putExtra(kt[0], Boolean.parseBoolean(kv[1]));
            else if (type.equals("double")) intent.putExtra(kt[0], Double.parseDouble(kv[1]));
            else intent.putExtra(kt[0], kv[1]);
        }
        open(intent, false);
    }

    /** Idles the main looper and follows what the app did: started activities and services, finished screens. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    private void follow() {
        for (boolean again = true; again; ) {
            again = false;
            ShadowApplication sa = shadowOf(app);
            Intent next;
            while ((next = sa.getNextStartedService()) != null) {
                startService(next);
                again = true;
            }
            while ((next = sa.getNextStoppedService()) != null) {
                ServiceController<? extends Service> sc = services.remove(next.getComponent().getClassName());
                if (sc != null) sc.destroy();
            }
            // started in this order (Robolectric hands the newest first); those the front asked a result of
            List<Intent> started = new ArrayList<>();
            while ((next = sa.getNextStartedActivity()) != null) started.add(next);
            Collections.reverse(started);
            List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
            ShadowActivity.IntentForResult r;
            while (front() != null && (r = shadowOf(front()).getNextStartedActivityForResult()) != null) requests.add(r);
            for (Intent intent : started) {
                again = true;
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    grant(intent);
                    continue;
                }
                boolean result = false;
                for (ShadowActivity.IntentForResult q : requests) {
                    if (q.requestCode >= 0 && q.intent.filterEquals(intent)) {
                        result = true;
                        requests.remove(q);
                        break;
                    }
                }
                if (result && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) camera(intent);
                else open(intent, result);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    close(i);
                    again = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        tasks();
    }

    /** The app's task as the system reports it: the front activity on top. */
    private void tasks() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (front() != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app, front().getClass());
            task.baseActivity = new ComponentName(app, stack.get(0).get().getClass());
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** The phone's camera app: a small picture to the file asked for, and RESULT_OK to the asker. */
    private void camera(Intent intent) {
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(70, 130, 180));
        Intent data = new Intent();
        try {
            if (out != null) {
                try (OutputStream os = "file".equals(out.getScheme()) ? new FileOutputStream(out.getPath())
                        : app.getContentResolver().openOutputStream(out)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            } else {
                data.putExtra("data", photo);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(front()).receiveResult(intent, Activity.RESULT_OK, data);
    }

    /**
     * The user allows the permissions of that request, and the system answers it as it does: to the front activity,
     * with the request's own code (a request made while another is open is cancelled by the activity itself).
     */
    private void grant(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(names);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
        shadowOf(front()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, boolean result) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                if (intent.hasCategory(Intent.CATEGORY_HOME)) {
                    if (!home && !stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
                    home = true;
                } else {
                    System.out.println("(no activity here for " + intent + ")");
                }
                return;
            }
            c = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        int mode = launchMode(c);
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || mode == ActivityInfo.LAUNCH_SINGLE_TOP || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
        holdResume = true; // as on a device, none is resumed between those cleared and the one that comes then
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.size() - 1);
        } else {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (!stack.get(i).get().getClass().getName().equals(c.getClassName())) continue;
                if (!clearTop && !(singleTop && i == stack.size() - 1)) break;
                if (!singleTop) {
                    while (stack.size() > i) close(stack.size() - 1); // a standard activity under CLEAR_TOP is finished and made anew
                    break;
                }
                // on a device the activity is paused (or stopped) before the new intent and resumed after it
                boolean stopped = home || stack.size() > i + 1;
                while (stack.size() > i + 1) close(stack.size() - 1);
                holdResume = false;
                ActivityController<? extends Activity> ac = stack.get(i);
                if (!stopped) ac.pause();
                ac.newIntent(intent);
                if (stopped) ac.restart().resume();
                else ac.resume();
                home = false;
                return;
            }
        }
        holdResume = false;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
            if (!stack.isEmpty() && !home) stack.get(stack.size() - 1).pause().stop();
            home = false;
            forResult.add(result ? intent : null);
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(cls, intent);
            stack.add(ac);
            tasks();
            ac.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private int launchMode(ComponentName c) {
        try {
            return app.getPackageManager().getActivityInfo(c, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private void close(int i) {
        boolean top = i == stack.size() - 1;
        ActivityController<? extends Activity> ac = stack.remove(i);
        Intent request = forResult.remove(i);
        tasks();
        Activity a = ac.get();
        if (!a.isDestroyed()) {
            if (top && !home) ac.pause().stop();
            ac.destroy();
        }
        if (top && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (request != null) {
                ShadowActivity sa = shadowOf(a);
                shadowOf(below.get()).receiveResult(request, sa.getResultCode(), sa.getResultIntent());
            }
            if (holdResume) home = true; // it stays stopped
            else if (!home) below.restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> sc = services.get(name);
            if (sc == null) { // a service already running is not made anew: it gets one more start
                sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, sc);
            }
            sc.withIntent(intent).startCommand(0, 1);
        } catch (Exception e) {
            System.out.println("(service not started: " + intent + ": " + e + ")");
        }
    }
}
