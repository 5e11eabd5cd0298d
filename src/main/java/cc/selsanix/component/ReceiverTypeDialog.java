/*
 * Lets the user mark one receiver type in a list and reports it on confirm. The host must call
 * setActivity, setReceiverTypes and setReceiverTypeListener before the view is built, because
 * onViewCreated hands the activity and list to a new ReceiverTypeAdapter. Tapping a row only
 * records it in select; confirm closes the dialog and then passes the marked type to the listener.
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
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.ReceiverTypeAdapter;
import cc.selsanix.datacenter.model.ReceiverType;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks where a withdrawal goes: a tap marks a receiver type, confirm reports the marked one.
 */
public class ReceiverTypeDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private BaseActivity activity;
    private List<ReceiverType> receiverTypes = new ArrayList<>();
    private ReceiverTypeListener receiverTypeListener;
    private ReceiverTypeAdapter adapter;
    private ReceiverType select;

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setReceiverTypes(List<ReceiverType> receiverTypes) {
        // The list is read once in onViewCreated; setting it after the view exists does not
        // refresh the rows.
        this.receiverTypes = receiverTypes;
    }

    public void setReceiverTypeListener(ReceiverTypeListener receiverTypeListener) {
        this.receiverTypeListener = receiverTypeListener;
    }

    /**
     * The marked receiver type, or null.
     */
    public ReceiverType getSelect() {
        return select;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_lang, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ListView list = (ListView) view.findViewById(R.id.list);
        adapter = new ReceiverTypeAdapter(receiverTypes, activity, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        view.findViewById(R.id.text_confirm).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the last tap counts: each one replaces the earlier mark.
        select = adapter.getItem(position);
        // The adapter was given this dialog, so it is redrawn here to show the new mark.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Confirm with nothing marked, or with no listener, just closes the dialog.
        if (select != null && receiverTypeListener != null) receiverTypeListener.selectReceiverType(select);
    }

    public interface ReceiverTypeListener {
        void selectReceiverType(ReceiverType type);
    }
}
