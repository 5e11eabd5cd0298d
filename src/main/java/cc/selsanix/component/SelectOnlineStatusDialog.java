/*
 * Offers online and offline rows, reports ONLINE (1) or OFFLINE (0) through SelectStatusListener
 * and closes. A tap on the area outside the sheet or on a row without a status case reports -1.
 * Touching outside the dialog window also cancels it.
 */
package cc.selsanix.component;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;

public class SelectOnlineStatusDialog extends DialogFragment implements
        View.OnClickListener {

    /**
     * Values passed to OnSelectStatusAction; -1 means no status was chosen.
     */
    public static final int ONLINE = 1;
    public static final int OFFLINE = 0;
    private Context context;
    private SelectStatusListener statusListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    public interface SelectStatusListener {
        void OnSelectStatusAction(int status);
    }

    public void setStatusListener(SelectStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.activity_select_online, container);
        // The dialog already exists when onCreateView runs, so outside-touch cancelling can be set
        // here.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView online = (TextView) view.findViewById(R.id.online);
        TextView offline = (TextView) view.findViewById(R.id.offline);
        TextView cancel = (TextView) view.findViewById(R.id.text_cancel);

        // The out_side_area view in the layout surrounding the rows; tapping it closes the dialog.
        view.findViewById(R.id.out_side_area).setOnClickListener(this);
        online.setOnClickListener(this);
        offline.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        // Stays -1 for the outside area and for any clicked view whose id has no status case
        // below.
        int status = -1;

        switch (v.getId()) {
            // Closes at once; the listener is still called afterwards, with -1.
            case R.id.out_side_area:
                this.dismiss();
                break;
            case R.id.online:
                status = ONLINE;
                break;
            case R.id.offline:
                status = OFFLINE;
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
        // Called for every click, so listeners must ignore -1.
        if (statusListener != null) {
            statusListener.OnSelectStatusAction(status);
        }
        // Closes only while the dialog is visible and the fragment resumed.
        if (getDialog() != null && getDialog().isShowing() && this.isResumed()) {
            dismiss();
        }
    }

}
