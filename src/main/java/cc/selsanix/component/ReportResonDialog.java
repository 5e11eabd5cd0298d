/*
 * Shows a full-screen list of report reasons, taken from the resons list through
 * ReportReasonAdpter. Tapping a row sends that row's Label to the SelectReportResonListener, if
 * one is set, and closes the dialog. Tapping text_cancel only closes it. The adapter is built once
 * in onCreateView, so setResons must be called before the view is created.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.adapter.ReportReasonAdpter;
import cc.selsanix.datacenter.model.Label;

import java.util.ArrayList;
import java.util.List;

public class ReportResonDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Starts as an empty list, so a dialog shown without setResons gives the adapter no rows.
     */
    private List<Label> resons = new ArrayList<>();
    private SelectReportResonListener reportResonListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the ListView's adapter by the clicked position and casts it to
        // Label.
        Label label = (Label) parent.getAdapter().getItem(position);
        if (reportResonListener != null) {
            reportResonListener.OnSelectReson(label);
        }
        // Closes the dialog whether or not a listener received the label.
        dismiss();
    }

    public interface SelectReportResonListener {
        void OnSelectReson(Label label);
    }

    public void setReportResonListener(SelectReportResonListener reportResonListener) {
        this.reportResonListener = reportResonListener;
    }

    public void setResons(List<Label> resons) {
        // Stores the caller's list itself rather than a copy.
        this.resons = resons;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the view to container when container is non-null.
        View view = inflater.inflate(R.layout.report_reason, container);
        ListView reason = ((ListView) view.findViewById(R.id.reason));
        ReportReasonAdpter reportReasonAdpter = new ReportReasonAdpter(getActivity(), resons);
        reason.setAdapter(reportReasonAdpter);
        reason.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        this.dismiss();
    }

}
