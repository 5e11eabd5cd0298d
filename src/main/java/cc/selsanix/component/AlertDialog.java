/*
 * Adapts MessageDialog to the names older screens call: the constructor sets type 1, and each
 * setter only forwards to MessageDialog's own setter, adding no state.
 */
package cc.selsanix.component;

/**
 * The two-button MessageDialog under the older screens' names (setCancel, setConfirm).
 */
public class AlertDialog extends MessageDialog {

    public AlertDialog() {
        setType(1);
    }

    public void setCancel(String cancel) {
        setTextCancel(cancel);
    }

    public void setConfirm(String confirm) {
        setTextConfirm(confirm);
    }

    public void setAlertDialogListener(AlertDialogListener alertDialogListener) {
        setMessageDialogListener(alertDialogListener);
    }

    public interface AlertDialogListener extends MessageDialogListener {
    }
}
