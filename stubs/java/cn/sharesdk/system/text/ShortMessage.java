package cn.sharesdk.system.text;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK platform ShortMessage, which is not served (see Platform). */
public class ShortMessage extends Platform {
    public static final String NAME = "ShortMessage";

    public ShortMessage(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
