package socialscratch;

import android.support.design.widget.TabLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import host.AppTest;

/** Scratch runner (social developer only; removed at the end). */
//@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialScratch extends AppTest {
    @Test
    public void run() throws Exception {
        Map<String, String> vars = new HashMap<>();
        Map<String, String> tokens = new HashMap<>();
        boolean signed = false;
        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("script")))) {
            for (String line; (line = in.readLine()) != null; ) {
                for (Map.Entry<String, String> e : vars.entrySet()) line = line.replace("${" + e.getKey() + "}", e.getValue());
                System.out.println("> " + line);
                try {
                    String[] w = line.trim().split("\\s+");
                    if (w[0].equals("other")) {
                        JsonObject t = account(newPhone(), w[1]);
                        vars.put(w[1], t.get("user_id").getAsString());
                        tokens.put(w[1], t.get("access_token").getAsString());
                        System.out.println(w[1] + " = " + t.get("user_id"));
                    } else if (w[0].equals("me")) {
                        JsonObject t = signedIn(newPhone(), w[1]);
                        vars.put("me", t.get("user_id").getAsString());
                        tokens.put("me", t.get("access_token").getAsString());
                        System.out.println("me = " + t.get("user_id"));
                    } else if (w[0].equals("png")) {
                        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
                        try (java.io.FileOutputStream os = new java.io.FileOutputStream(w[1])) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os); }
                    } else if (w[0].equals("finishwith")) {
                        android.content.Intent i = new android.content.Intent();
                        if (w[1].equals("data")) { java.util.ArrayList<String> l = new java.util.ArrayList<>(); l.add(w[2]); i.putStringArrayListExtra("data", l); }
                        else i.putExtra(w[1], w[2]);
                        device.front().setResult(-1, i);
                        device.front().finish();
                        device.settle();
                    } else if (w[0].equals("result")) {
                        android.content.Intent i = new android.content.Intent();
                        if (w.length > 3) i.putExtra(w[2], w[3]);
                        org.robolectric.Shadows.shadowOf(device.front()).callOnActivityResult(Integer.parseInt(w[1]), -1, i);
                        device.settle();
                    } else if (w[0].equals("newest")) {
                        java.io.File[] fs = new java.io.File(w[1]).listFiles();
                        java.io.File best = null;
                        if (fs != null) for (java.io.File f : fs) if (best == null || f.lastModified() > best.lastModified()) best = f;
                        System.out.println("newest " + best);
                    } else if (w[0].equals("dump")) {
                        android.view.View v = device.view(w[1]);
                        System.out.println(v + " shown=" + v.isShown() + " size=" + v.getWidth() + "x" + v.getHeight()
                                + (v instanceof android.view.ViewGroup ? " children=" + ((android.view.ViewGroup) v).getChildCount() : "")
                                + (v instanceof android.support.v4.view.ViewPager ? " count=" + ((android.support.v4.view.ViewPager) v).getAdapter().getCount() : ""));
                    } else if (w[0].equals("wheel")) {
                        ((cc.selsanix.component.datepickwheel.WheelView) device.view(w[1])).setCurrentItem(Integer.parseInt(w[2]));
                        device.settle();
                    } else if (w[0].equals("main")) {
                        waitUntil("main", 15000, () -> device.front() instanceof cc.selsanix.activity.MainActivity);
                    } else if (w[0].equals("tab")) {
                        ((TabLayout) ((android.view.View) device.view("circle_head").getParent().getParent().getParent().getParent())).getTabAt(Integer.parseInt(w[1])).select();
                        device.settle();
                    } else if (w[0].equals("api")) {
                        String var = w[w.length - 1].startsWith(">") ? w[w.length - 1].substring(1) : null;
                        String[] kv = new String[w.length - 3 - (var == null ? 0 : 1)];
                        System.arraycopy(w, 3, kv, 0, kv.length);
                        JsonObject res = api(w[1], w[2].split("@")[0], w[2].contains("@") ? tokens.get(w[2].split("@")[1]) : null, kv);
                        System.out.println(res);
                        if (var != null) vars.put(var, res.getAsJsonObject("data").get("id").getAsString());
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
