package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cc.selsanix.R;

/**
 * Tells how a received present's money is shared (a one-button message).
 */
public class ProfitShareTipDialog extends MessageDialog {
    /** Preference key of the tip's version last shown. */
    public static final String REWARDTIP_VERSION = "rewardtip_version";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.profit_share_tip_title));
        setContext(getString(R.string.profit_share_tip));
    }
}
