package cc.selsanix.component;

import android.support.v4.app.DialogFragment;

public class SelectShowTypeDialog extends DialogFragment {
}
