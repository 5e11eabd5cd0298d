/*
 * Shows a full-screen dialog with two choices and a cancel option. Tapping daren_lin sends DAREN
 * (0) and tapping jiguo_lin sends CLUB (1) to SelectAuthDialogListener. Tapping text_cancel sends
 * -1. After any tap, the dialog closes if it is still showing and the fragment is resumed.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;

public class SelectAuthTypeDialog extends DialogFragment implements View.OnClickListener {
    public static final int DAREN = 0;
    public static final int CLUB = 1;
    private SelectAuthDialogListener selectAuthDialogListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }


    public interface SelectAuthDialogListener {
        void onSelectType(int type);
    }

    public void setSelectAuthDialogListener(SelectAuthDialogListener selectAuthDialogListener) {
        this.selectAuthDialogListener = selectAuthDialogListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_select_auth, container);
        // DialogFragment creates its dialog before onCreateView, so getDialog() is available here.
        // A touch outside the dialog cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        return  view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.daren_lin).setOnClickListener(this);
        view.findViewById(R.id.jiguo_lin).setOnClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Remains -1 for any id not matched below, such as text_cancel, and the listener receives
        // that value.
        int value = -1;
        switch (view.getId()) {
            case R.id.daren_lin:
                value = DAREN;
                break;
            case R.id.jiguo_lin :
                value = CLUB;
                break;
            default:
                break;
        }
        if (selectAuthDialogListener != null) {
            selectAuthDialogListener.onSelectType(value);
        }
        // dismiss commits a fragment transaction, so it is called only while the dialog is showing
        // and the fragment is resumed.
        if (getDialog() != null && getDialog().isShowing()
                && isResumed()) {
            dismiss();
        }
    }
}
