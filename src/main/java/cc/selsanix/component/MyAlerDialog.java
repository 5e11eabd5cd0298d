/*
 * Builds non-cancelable alert dialogs with custom layouts and sends their button clicks to one
 * AlertDialogListener. Each build method creates, shows and fills a new dialog and stores it in
 * the dialog field, which onClick dismisses. getAlertDialog has confirm, cancel and refuse
 * buttons. getAlertDialog2 uses a second layout with confirm and cancel and optional custom
 * labels. getAlertDialogLogout uses that second layout in a system-alert window. Labels must be
 * set before building, and the listener before any click.
 */
package cc.selsanix.component;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.utils.StringUtil;

/**
 * @Description: we use it to repleace the systerm alert dialog
 */
public class MyAlerDialog implements View.OnClickListener {
    private Context context;
    private String title;
    private String content;


    private Dialog dialog;
    private AlertDialog.AlertDialogListener alertDialogListener;
    /**
     * Optional labels read only by getAlertDialog2; an empty or unset value keeps the layout's own
     * text.
     */
    private String text_confirm;
    private String text_cancel;

    public MyAlerDialog(Context context, String title, String content) {
        this.context = context;
        this.title = title;
        this.content = content;
    }

    public Dialog getAlertDialog() {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.alert_dialog_2, null);
        dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        // Content is set after show so the custom layout replaces the one the alert dialog
        // installs on show.
        dialog.show();
        dialog.getWindow().setContentView(frameLayout);

        frameLayout.findViewById(R.id.text_confirm).setOnClickListener(this);
        frameLayout.findViewById(R.id.text_cancle).setOnClickListener(this);
        frameLayout.findViewById(R.id.text_refuse).setOnClickListener(this);

        ((TextView) frameLayout.findViewById(R.id.text_title)).setText(title);
        ((TextView) frameLayout.findViewById(R.id.text_content)).setText(content);

        return dialog;
    }

    /**
     * @Description:alert to be shown
     */
    public Dialog getAlertDialog2() {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(frameLayout);

        TextView text_confirm = (TextView) frameLayout.findViewById(R.id.text_confirm);
        TextView text_cancle = (TextView) frameLayout.findViewById(R.id.text_cancle);
        text_cancle.setOnClickListener(this);
        text_confirm.setOnClickListener(this);


        ((TextView) frameLayout.findViewById(R.id.text_title)).setText(title);
        ((TextView) frameLayout.findViewById(R.id.text_content)).setText(content);

        if (!StringUtil.isEmpty(this.text_confirm))
            text_confirm.setText(this.text_confirm);
        if (!StringUtil.isEmpty(text_cancel))
            text_cancle.setText(text_cancel);

        return dialog;
    }

    public Dialog getAlertDialogLogout() {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        // The window type is set before show so it applies when the window is added; adding a
        // system-alert window needs the overlay permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        dialog.getWindow().setContentView(frameLayout);


        frameLayout.findViewById(R.id.text_confirm).setOnClickListener(this);
        frameLayout.findViewById(R.id.text_cancle).setOnClickListener(this);
        ((TextView) frameLayout.findViewById(R.id.text_title)).setText(title);
        ((TextView) frameLayout.findViewById(R.id.text_content)).setText(content);

        return dialog;

    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click returns here and no button closes the dialog.
        if (alertDialogListener == null) return;
        switch (v.getId()) {
            case R.id.text_confirm:
                // Dismisses the most recently built dialog, because each build overwrites the
                // field, and then notifies the listener.
                dialog.dismiss();
                alertDialogListener.confirm();
                break;
            // Cancel only closes. Only the refuse button, registered by getAlertDialog alone,
            // calls the listener's cancel().
            case R.id.text_cancle:
                dialog.dismiss();
                break;
            case R.id.text_refuse:
                dialog.dismiss();
                alertDialogListener.cancel();
                break;
        }
    }

    public void setAlertDialogListener(AlertDialog.AlertDialogListener alertDialogListener) {
        this.alertDialogListener = alertDialogListener;
    }

    public void setText_cancel(String text_cancel) {
        this.text_cancel = text_cancel;
    }

    public void setText_confirm(String text_confirm) {
        this.text_confirm = text_confirm;
    }
}
