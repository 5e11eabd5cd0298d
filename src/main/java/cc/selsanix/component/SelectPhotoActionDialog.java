/*
 * Offers delete, view, take-photo and gallery rows for a photo and reports the tapped one as DEL,
 * BROWSER, TAKEPHOTO or GALLERY through SelectPhotoDialogListener. setShowDel can hide the delete
 * row, but only if it is called before the view is created. Any tap calls the listener, with -1
 * when no action matches, and the dialog then closes.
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

public class SelectPhotoActionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Receives the action code; may be null, in which case taps only close the dialog.
     */
    private SelectPhotoDialogListener reportDialogListener;
    private Context context;

    //默认显示删除
    private boolean showDel = true;

    /**
     * Action codes passed to OnSelectAction; -1 is used when no row matched.
     */
    public static final int DEL  = 0;
    public static final int BROWSER = 1;
    public static final int TAKEPHOTO = 2;
    public static final int GALLERY = 3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    public interface SelectPhotoDialogListener {

        void OnSelectAction(int action);
    }

    public void setPhotoDialogListener(SelectPhotoDialogListener reportDialogListener) {
        this.reportDialogListener = reportDialogListener;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_photo_action, container);
        // The dialog exists by the time onCreateView runs, so tapping outside its window cancels
        // it.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView del = (TextView) view.findViewById(R.id.delete);
        TextView browser = (TextView) view.findViewById(R.id.browser);
        TextView takePhoto = (TextView) view.findViewById(R.id.takepicture);
        TextView gallery = (TextView) view.findViewById(R.id.gallery);
        TextView cancel = (TextView) view.findViewById(R.id.text_cancel);

        // showDel is read only here, so setShowDel has no effect once the view is built.
        if (!showDel) {
            del.setVisibility(View.GONE);
        }

        view.findViewById(R.id.out_side_area).setOnClickListener(this);
        del.setOnClickListener(this);
        browser.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        gallery.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Remains -1 for the outside area and for any clicked view whose id has no action case.
        int action = -1;
        switch (v.getId()) {
            case R.id.delete:
                action = DEL;
                break;
            // Closes first; the listener below is still called, with -1.
            case R.id.out_side_area:
                this.dismiss();
                break;
            case R.id.browser:
                action = BROWSER;
                break;
            case R.id.takepicture:
                action = TAKEPHOTO;
                break;
            case R.id.gallery:
                action = GALLERY;
                break;
            case R.id.cancel:
                this.dismiss();
                break;
        }
        // Called for every click, so listeners must ignore -1.
        if (reportDialogListener != null) {
            reportDialogListener.OnSelectAction(action);
        }

        if (getDialog() != null && getDialog().isShowing() && this.isResumed()) {
            this.dismiss();
        }
    }

    /**
     * Must be called before the dialog is shown to take effect.
     */
    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }
}
