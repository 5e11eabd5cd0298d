package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK platform Facebook, which is not served (see Platform). */
public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
