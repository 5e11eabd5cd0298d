/*
 * Shows a list of string-resource choices and sends the picked one to the host activity.
 * newInstance stores the choices, the caller's id, its bundle and the cancel flag in the fragment
 * arguments, so onCreateDialog can rebuild the same list when the fragment is recreated. The
 * activity gets the pick only if it implements SelectionDialogListener.
 */
package cc.selsanix.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cc.selsanix.R;

/**
 * A list of choices (string resources); the pick goes to the host activity, which implements
 * SelectionDialogListener, with the choices, the caller's id and bundle.
 */
public class SelectionDialog extends DialogFragment {
    public static final String TAG = "SelectionDialog";

    /**
     * showCancel adds a cancel button under the choices.
     */
    public static SelectionDialog newInstance(int[] items, int id, Bundle bundle, boolean showCancel) {
        SelectionDialog dialog = new SelectionDialog();
        Bundle args = new Bundle();
        args.putIntArray("items", items);
        args.putInt("id", id);
        args.putBundle("bundle", bundle);
        args.putBoolean("show_cancel", showCancel);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The choices are read from the arguments, not from fields, so a recreated fragment still
        // has them.
        final int[] items = getArguments().getIntArray("items");
        String[] labels = new String[items.length];
        // Each resource id becomes its label, keeping its index; the listener gets that index with
        // the ids array to learn what was chosen.
        for (int i = 0; i < items.length; i++) labels[i] = getString(items[i]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A host that does not implement the listener gets nothing, and the tap only
                // closes the dialog.
                if (getActivity() instanceof SelectionDialogListener) {
                    ((SelectionDialogListener) getActivity()).onSelected(which, items,
                            getArguments().getInt("id"), getArguments().getBundle("bundle"));
                }
            }
        });
        // A null listener on the cancel button makes it just close the dialog.
        if (getArguments().getBoolean("show_cancel")) builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    public interface SelectionDialogListener {
        void onSelected(int selectionIndex, int[] resId, int id, Bundle bundle);
    }
}
