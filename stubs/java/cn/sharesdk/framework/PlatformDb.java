package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for the ShareSDK class PlatformDb, which is not served: the signed-in account of a platform. */
public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<String, String>();

    void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return values.get("user_id");
    }

    public String getUserName() {
        return values.get("name");
    }

    public String getUserIcon() {
        return values.get("icon");
    }
}
