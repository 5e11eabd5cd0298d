package cc.selsanix.topics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import cc.selsanix.activity.MainActivity;
import in.srain.cube.views.ptr.PtrFrameLayout;
import host.AppTest;

/** Helpers of the topics tests: another user's posts, and the lists and rows of the front screen. */
abstract class TopicsBase extends AppTest {
    /** Posts a topic as the user of token (more form fields as key, value); returns its id. */
    static int post(String token, String content, String... kv) throws Exception {
        String[] form = new String[kv.length + 4];
        form[0] = "content";
        form[1] = content;
        form[2] = "show_type";
        form[3] = "1";
        System.arraycopy(kv, 0, form, 4, kv.length);
        return api("POST", "api/topic/create", token, form).getAsJsonObject("data").get("id").getAsInt();
    }

    /** Starts the app signed in as a new user; waits for the main screen and closes its first-run guide. */
    JsonObject home(String name) throws Exception {
        return home(newPhone(), name);
    }

    JsonObject home(String phone, String name) throws Exception {
        JsonObject t = signedIn(phone, name);
        waitUntil("main screen", 10000, () -> device.front() instanceof MainActivity);
        run("wait 300");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) run("back");
        return t;
    }

    static String token(JsonObject t) {
        return t.get("access_token").getAsString();
    }

    /** The first shown view of type c in root (root included), or null. */
    static <T extends View> T find(View root, Class<T> c) {
        if (c.isInstance(root) && root.isShown()) return c.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), c);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The list shown on the front screen (or in the view of that id). */
    RecyclerView list(String id) {
        return find(id == null ? device.front().getWindow().getDecorView() : device.view(id), RecyclerView.class);
    }

    /** Lays the screen out with row n of the list in view; returns that row's view. */
    static View row(RecyclerView rv, int n) {
        rv.scrollToPosition(n);
        View root = rv.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(n).itemView;
    }

    /** The position of the first row of the list that shows text, or -1. */
    static int rowWith(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (texts(row(rv, i)).contains(text)) return i;
        }
        return -1;
    }

    /** The row of the front screen's list that shows text; the list pages on to it (other tests' hotter posts come first). */
    int rowOf(String text) throws Exception {
        waitUntil(text, 8000, () -> rowWith(list(null), text) >= 0);
        return rowWith(list(null), text);
    }

    /** Pulls the list down once it rests at the top (its last refresh done), as a user does; waits for the new rows. */
    void pull(RecyclerView rv) throws Exception {
        PtrFrameLayout ptr = (PtrFrameLayout) rv.getParent().getParent();
        waitUntil("the list at rest", 5000, () -> !ptr.isRefreshing() && ptr.getContentView().getTop() == 0);
        ptr.autoRefresh();
        waitUntil("refreshed", 8000, () -> !ptr.isRefreshing());
    }

    /** Taps the view of that id in the first row of the list that has one. */
    void tapInRow(RecyclerView rv, String id) {
        int res = rv.getResources().getIdentifier(id, "id", rv.getContext().getPackageName());
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i).findViewById(res);
            if (v != null) {
                v.performClick();
                device.settle();
                return;
            }
        }
        throw new AssertionError("no row with " + id);
    }

    /** Taps the shown text (its first clickable view from the text up). */
    void tapText(String text) {
        View v = textView(device.front().getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        device.settle();
    }

    static View textView(View root, String text) {
        if (root instanceof android.widget.TextView && root.isShown() && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = textView(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps row n of the list and lets the app follow. */
    void tapRow(RecyclerView rv, int n) {
        row(rv, n).performClick();
        device.settle();
    }

    /** The texts that view shows, one after another. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** What the front screen shows (ids and texts, see Device). */
    String screen() throws Exception {
        return run("screen");
    }
}
