package cc.selsanix.datacenter.model;

import android.text.format.DateUtils;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;

/**
 * The "call_end" tip: how long the call lasted, in seconds.
 */
public class CallEndTips extends LLTips {
    private long time;

    @Override
    public String getTips() {
        return SelsaNixApp.instance.getString(R.string.call_time) + " " + DateUtils.formatElapsedTime(time);
    }
}
