package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.relay.Relay;

/**
 * Stand-in for the Umeng class OnlineConfigAgent, which is not served: the online parameters
 * come from the backend replacement (GET relay/config), fetched once per process (the first
 * read waits up to two seconds) and kept in the preferences "umeng_online_config".
 */
public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();
    private CountDownLatch fetched;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public String getConfigParams(Context context, String key) {
        final SharedPreferences prefs = context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE);
        final CountDownLatch latch;
        synchronized (this) {
            if (fetched == null) {
                fetched = new CountDownLatch(1);
                Relay.background(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object data = Relay.call("relay/config", null, null);
                            if (data instanceof JSONObject) {
                                SharedPreferences.Editor editor = prefs.edit();
                                for (Iterator<String> keys = ((JSONObject) data).keys(); keys.hasNext(); ) {
                                    String k = keys.next();
                                    editor.putString(k, ((JSONObject) data).optString(k));
                                }
                                editor.commit();
                            }
                        } catch (Exception ignored) {
                            // the values kept from an earlier fetch stay
                        }
                        fetched.countDown();
                    }
                });
            }
            latch = fetched;
        }
        try {
            latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        return prefs.getString(key, "");
    }
}
