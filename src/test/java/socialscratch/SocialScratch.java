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
                    } else if (w[0].equals("main")) {
                        waitUntil("main", 15000, () -> device.front() instanceof cc.selsanix.activity.MainActivity);
                    } else if (w[0].equals("tab")) {
                        ((TabLayout) ((android.view.View) device.view("circle_head").getParent().getParent().getParent().getParent())).getTabAt(Integer.parseInt(w[1])).select();
                        device.settle();
                    } else if (w[0].equals("api")) {
                        String[] kv = new String[w.length - 3];
                        System.arraycopy(w, 3, kv, 0, kv.length);
                        System.out.println(api(w[1], w[2].split("@")[0], w[2].contains("@") ? tokens.get(w[2].split("@")[1]) : null, kv));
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
