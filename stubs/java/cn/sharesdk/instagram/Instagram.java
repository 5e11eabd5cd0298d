package cn.sharesdk.instagram;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK platform Instagram, which is not served (see Platform). */
public class Instagram extends Platform {
    public static final String NAME = "Instagram";

    public Instagram(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
