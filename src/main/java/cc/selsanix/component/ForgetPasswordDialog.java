/*
 * Full-screen translucent dialog fragment that asks for one line of input and reports it through
 * AlertDialogInputListener. Before it is shown, the caller sets the title, body text, host
 * activity and listener. onViewCreated copies the title and text into the views, and the
 * empty-input check needs the activity for its error string. Confirm passes the text on and closes
 * only when the field is not empty; cancel reports and closes.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.utils.StringUtil;

public class ForgetPasswordDialog extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private AlertDialogInputListener alertDialogInputListener;
    private String title;
    /**
     * Body text shown under the title, not an Android Context.
     */
    private String context;
    private EditText input;
    private BaseActivity activity;


    @Override
    public void onClick(View v) {
        // With no listener, both buttons are ignored and the dialog stays open.
        if (alertDialogInputListener == null) return;
        switch (v.getId()) {
            case R.id.text_confirm:
                // An empty field puts the error on the input and keeps the dialog open; this needs
                // setActivity to have been called.
                if (StringUtil.isEmpty(input)) {
                    input.setError(activity.getString(R.string.error_login_email));
                    return;
                }
                alertDialogInputListener.confirm(input.getText().toString());
                dismiss();
                break;
            case R.id.text_cancle:
                alertDialogInputListener.cancle();
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        titleView = (TextView) view.findViewById(R.id.text_title);
        // Title clicks reach onClick but match neither case, so they do nothing.
        titleView.setOnClickListener(this);
        contentView = (TextView) view.findViewById(R.id.text_content);
        if (title != null) titleView.setText(title);
        if (context != null) contentView.setText(context);

        input = ((EditText) view.findViewById(R.id.input));
        input.setVisibility(View.VISIBLE);

        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        view.findViewById(R.id.text_cancle).setOnClickListener(this);

    }


    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setAlertDialogInputListener(AlertDialogInputListener alertDialogInputListener) {
        this.alertDialogInputListener = alertDialogInputListener;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public interface AlertDialogInputListener {
        void cancle();

        void confirm(String input);
    }
}
