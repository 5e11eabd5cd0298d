/*
 * Holds title, message, button texts and type in plain fields set before showing, and
 * onViewCreated copies them into the alert_dialog layout. Both buttons route to onClick, which
 * closes the dialog and then calls confirm or cancel on the listener. Because the fields are not
 * saved in arguments, subclasses and callers must set them before the view is created.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;

/**
 * A message with a title: type 0 shows only the confirm button, type 1 also the cancel button.
 * A click dismisses the dialog, then tells the listener (if any).
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {
    private String title;
    private String context;
    /**
     * Null keeps the layout's own button text.
     */
    private String textCancel;
    private String textConfirm;
    /**
     * Defaults to 0, so the cancel button is hidden unless setType(1) is called.
     */
    private int type;
    private MessageDialogListener messageDialogListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alert_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.text_title)).setText(title);
        ((TextView) view.findViewById(R.id.text_content)).setText(context);
        TextView cancel = (TextView) view.findViewById(R.id.text_cancle);
        TextView confirm = (TextView) view.findViewById(R.id.text_confirm);
        if (textCancel != null) cancel.setText(textCancel);
        if (textConfirm != null) confirm.setText(textConfirm);
        // Any type other than 1 hides cancel, so only confirm can close the dialog by click.
        cancel.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means a listener that opens another dialog does so after this one is
        // gone. Without a listener, a click only closes the dialog.
        dismissAllowingStateLoss();
        if (messageDialogListener == null) return;
        if (v.getId() == R.id.text_confirm) {
            messageDialogListener.confirm();
        } else {
            messageDialogListener.cancel();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The message text.
     */
    public void setContext(String context) {
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTextCancel(String textCancel) {
        this.textCancel = textCancel;
    }

    public void setTextConfirm(String textConfirm) {
        this.textConfirm = textConfirm;
    }

    public void setMessageDialogListener(MessageDialogListener messageDialogListener) {
        this.messageDialogListener = messageDialogListener;
    }

    public interface MessageDialogListener {
        void confirm();

        void cancel();
    }
}
