/*
 * Shows an action sheet for an item with report, hide, share, delete, recommend and collect rows,
 * and reports the tapped row as one of the integer codes through SelectReportDialogListener. Which
 * rows are visible depends on boolean flags that are read only in onViewCreated, so their setters
 * must be called before the dialog is shown. The flags are applied in a fixed order, and showDel
 * comes last, so it overrides the hide and report settings. Any click closes the dialog; the
 * outside area and the cancel row close it without calling the listener.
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
import cc.selsanix.utils.StringUtil;

public class SelectReportDialog extends DialogFragment implements
        View.OnClickListener {
    private Context context;
    private String reportText = "";
    private String hideText = "";
    /**
     * When false, the no_show row is hidden.
     */
    private boolean showHide = true;
    private boolean reomve = false;
    private boolean showShare = true;
    private boolean showDel = false;
    private boolean showMyDel = false;
    /**
     * A true value hides the report row.
     */
    private boolean showReport = false;
    private boolean showRecommend = false;
    private boolean showCancelCollect =false;
    /**
     * May be null; report() checks it, so taps then only close the dialog.
     */
    private SelectReportDialogListener reportDialogListener;

    /**
     * Option codes passed to OnSelectModer.
     */
    public static final int REPORT = 0;
    public static final int HIDE = 1;
    public static final int REOMVE = 2;
    public static final int SHARE = 3;
    public static final int DEL = 4;
    public static final int RECOMMEND=5;
    public static final int  COLLECTION = 6;
    public static final int  CANCEL_COLLECTION = 7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_report, container);
        // Tapping outside the dialog window cancels it, alongside the out_side_area view handled
        // in onClick.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView report = (TextView) view.findViewById(R.id.report);
        TextView hide = (TextView) view.findViewById(R.id.no_show);
        TextView recommend = (TextView) view.findViewById(R.id.recommend);

        View share = view.findViewById(R.id.share);
        View delete = view.findViewById(R.id.delete);
        View collection= view.findViewById(R.id.collection);
        View cancel_collection = view.findViewById(R.id.cancel_collection);

        collection.setOnClickListener(this);
        cancel_collection.setOnClickListener(this);
        share.setOnClickListener(this);
        delete.setOnClickListener(this);
        recommend.setOnClickListener(this);

        report.setOnClickListener(this);
        if (context != null) {
            if (!StringUtil.isEmpty(reportText)) {
                report.setText(reportText);
            }

            if (!StringUtil.isEmpty(hideText)) {
                hide.setText(hideText);
            }
        }
        // Runs before the showDel check, which can hide the same row again.
        if (!showHide) {
            hide.setVisibility(View.GONE);
        }
        // Only makes the recommend row visible; with the flag false its visibility is left as the
        // layout sets it.
        if (showRecommend) {
            recommend.setVisibility(View.VISIBLE);
        }
        // Swaps the collect row for the cancel-collect row, so only one of the two is offered.
        if (showCancelCollect) {
            collection.setVisibility(View.GONE);
            cancel_collection.setVisibility(View.VISIBLE);
        }
        if (!showShare) {
            view.findViewById(R.id.share).setVisibility(View.GONE);
        }
        // With showReport true the report row is gone even when showDel is false.
        if (showReport){
            view.findViewById(R.id.report).setVisibility(View.GONE);
        }
        // Shows delete without hiding report or no_show, unlike showDel below.
        if (showMyDel) {
            view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
        }
        // Delete-only mode: applied last, so report and no_show stay hidden whatever showHide and
        // showReport say.
        if (showDel) {
            view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            view.findViewById(R.id.report).setVisibility(View.GONE);
            view.findViewById(R.id.no_show).setVisibility(View.GONE);
        }
        // The cancel row has no case in onClick, so it only closes the dialog and never calls the
        // listener.
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
        hide.setOnClickListener(this);
        view.findViewById(R.id.out_side_area).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row maps to one option code; ids without a case fall through to the dismiss below
        // without calling the listener.
        switch (v.getId()) {
            case R.id.out_side_area:
                this.dismiss();
                break;
            case R.id.no_show:
                // The same row reports REOMVE instead of HIDE when the reomve flag is true.
                report(reomve ? REOMVE : HIDE);
                break;
            case R.id.report:
                report(REPORT);
                break;
            case R.id.share:
                report(SHARE);
                break;
            case R.id.delete:
                report(DEL);
                break;
            case R.id.recommend:
                report(RECOMMEND);
                break;
            case R.id.collection:
                report(COLLECTION);
                break;
            case R.id.cancel_collection:
                report(CANCEL_COLLECTION);
                break;
        }
        // Closes after any click while the dialog is visible and the fragment resumed.
        if (null != getDialog() && getDialog().isShowing()
                && this.isResumed()) {
            this.dismiss();
        }
    }


    /**
     * Null check on the listener so the rows work even when none is set.
     */
    private void report(int option) {
        if (reportDialogListener != null) reportDialogListener.OnSelectModer(option);
    }

    public void setReportDialogListener(SelectReportDialogListener reportDialogListener) {
        this.reportDialogListener = reportDialogListener;
    }

    /**
     * Told which row was tapped: REPORT, HIDE, REOMVE, SHARE, DEL, RECOMMEND, COLLECTION or
     * CANCEL_COLLECTION.
     */
    public interface SelectReportDialogListener {
        void OnSelectModer(int option);
    }

    /**
     * Like every visibility flag here, only read in onViewCreated, so it must be set before the
     * dialog is shown.
     */
    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }

    public void setShowReport(boolean showReport){
        this.showReport = showReport;
    }

    public void setShowMydel(boolean showMyDel) {
        this.showMyDel = showMyDel;
    }

    public boolean isShowRecommend() {
        return showRecommend;
    }

    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
    }

    public void setShowCancelCollect(boolean showCancelCollect) {
        this.showCancelCollect = showCancelCollect;
    }
}
