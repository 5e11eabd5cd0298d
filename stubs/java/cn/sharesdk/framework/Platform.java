/*
 * Stub of the ShareSDK platform base: showUser fills the account store from Relay settings keyed
 * by the lower-cased platform name, share always completes, and each result reaches the listener
 * through Relay.onMain.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

import stubs.relay.Relay;

/**
 * Stand-in for the ShareSDK class Platform, which is not served: a sharing / sign-in platform
 * (an outside service, not rebuilt). showUser completes with the account given in
 * /server.properties (sharesdk.&lt;name&gt;.user_id, .name, .icon, .unionid; name in lower case,
 * e.g. sharesdk.wechat.user_id), or fails when none is set; share completes. Callbacks run on
 * the main thread.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
    public static final int ACTION_FOLLOWING_USER = 6;
    public static final int ACTION_TIMELINE = 7;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public Context getContext() {
        return context;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the flag, whereas ShareSDK uses it to switch client single sign-on off.
     */
    public void SSOSetting(boolean disabled) {
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        String prefix = "sharesdk." + getName().toLowerCase(Locale.US) + ".";
        HashMap<String, Object> user = new HashMap<String, Object>();
        for (String key : new String[]{"user_id", "name", "icon", "unionid"}) {
            String value = Relay.setting(prefix + key);
            if (value != null) {
                db.put(key, value);
                user.put(key, value);
            }
        }
        if (db.getUserId() == null) {
            finish(ACTION_USER_INFOR, null, new IllegalStateException("no " + prefix + "user_id in /server.properties"));
        } else {
            finish(ACTION_USER_INFOR, user, null);
        }
    }

    public void share(ShareParams params) {
        // Completes with an empty map and ignores params, unlike ShareSDK, which sends the content
        // to the platform.
        finish(ACTION_SHARE, new HashMap<String, Object>(), null);
    }

    private void finish(final int action, final HashMap<String, Object> result, final Throwable error) {
        Relay.onMain(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onComplete(Platform.this, action, result);
                } else {
                    listener.onError(Platform.this, action, error);
                }
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setShareType(int type) {
            values.put("shareType", type);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public String getTitle() {
            return (String) values.get("title");
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String url) {
            values.put("titleUrl", url);
        }

        public void setImagePath(String path) {
            values.put("imagePath", path);
        }

        public void setImageUrl(String url) {
            values.put("imageUrl", url);
        }

        public void setImageArray(String[] paths) {
            values.put("imageArray", paths);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String url) {
            values.put("siteUrl", url);
        }
    }
}
