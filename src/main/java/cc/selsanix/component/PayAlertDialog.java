/*
 * Full-screen translucent dialog fragment with confirm and cancel buttons that reports the choice
 * to a PayAlertDialogListener and then dismisses itself. The caller sets the listener; without
 * one, either button just closes the dialog.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;

public class PayAlertDialog extends DialogFragment implements View.OnClickListener {
    private PayAlertDialogListener alertDialogListener;

    @Override
    public void onClick(View v) {
        if (alertDialogListener != null) {
            switch (v.getId()) {
                case R.id.text_confirm:
                    alertDialogListener.confirm();
                    break;
                case R.id.text_cancle:
                    alertDialogListener.cancle();
                    break;
            }
        }
        // Runs for every click, so the dialog closes even with no listener or with an id that
        // matches neither button.
        this.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle runs in onCreate, before the dialog is created, so the translucent full-screen
        // theme takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alert_pay_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        view.findViewById(R.id.text_cancle).setOnClickListener(this);
    }

    public void setAlertDialogListener(PayAlertDialogListener alertDialogListener) {
        this.alertDialogListener = alertDialogListener;
    }

    public interface PayAlertDialogListener {
        void cancle();

        void confirm();
    }

}
