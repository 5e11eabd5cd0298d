package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cc.selsanix.R;

/**
 * Tells what the intimacy between users is (a one-button message).
 */
public class IntimacyMessageDialog extends MessageDialog {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.intimacy));
        setContext(getString(R.string.intimacy_message));
    }
}
