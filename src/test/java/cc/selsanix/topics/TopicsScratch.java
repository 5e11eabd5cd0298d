package cc.selsanix.topics;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import host.AppTest;

/** Scratch runner (topics developer only; removed at the end). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicsScratch extends AppTest {
    static android.view.View find(android.view.View v, Class<?> c) {
        if (c.isInstance(v) && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View r = find(g.getChildAt(i), c);
                if (r != null) return r;
            }
        }
        return null;
    }

    void rv(String id, int n) {
        android.view.View root = id.equals("-") ? device.front().getWindow().getDecorView() : device.view(id);
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) find(root, android.support.v7.widget.RecyclerView.class);
        rv.scrollToPosition(n);
        android.view.View r = rv.getRootView();
        r.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    @Test
    public void run() throws Exception {
        Map<String, String> tokens = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("script")))) {
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println("> " + line);
                try {
                    String[] w = line.trim().split("\\s+");
                    if (w[0].equals("acct")) {
                        JsonObject t = account(newPhone(), w[1]);
                        tokens.put(w[1], t.get("access_token").getAsString());
                        tokens.put(w[1] + ".id", t.get("user_id").getAsString());
                        System.out.println(t);
                    } else if (w[0].equals("me")) {
                        JsonObject t = signedIn(newPhone(), w[1]);
                        tokens.put("me", t.get("access_token").getAsString());
                        tokens.put("me.id", t.get("user_id").getAsString());
                    } else if (w[0].equals("api")) {
                        String[] kv = new String[2 * (w.length - 4)];
                        for (int i = 4; i < w.length; i++) {
                            String[] p = w[i].split("=", 2);
                            kv[2 * (i - 4)] = p[0];
                            kv[2 * (i - 4) + 1] = p[1].replace("_", " ");
                        }
                        System.out.println(api(w[1], w[2], tokens.get(w[3]), kv));
                    } else if (w[0].equals("startu")) {
                        System.out.print(run("start UserInfoActivity userid=" + tokens.get(w[1] + ".id")));
                    } else if (w[0].equals("rv")) {
                        rv(w[1], Integer.parseInt(w[2]));
                        device.settle();
                    } else {
                        System.out.print(run(line));
                    }
                } catch (Throwable e) {
                    System.out.println("! " + e);
                    e.printStackTrace(System.out);
                }
            }
        }
    }
}
