package cc.selsanix.component;

import android.support.v4.app.DialogFragment;

public class SelectSparringLangDialog extends DialogFragment {
}
