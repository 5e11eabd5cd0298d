/*
 * Lets the user pick platforms through a TopicShareAdpter list, then publishes the topic.
 * setActivity must be called before the view is built, because the adapter is made with that
 * activity in onViewCreated. Confirm closes the dialog and calls submitTopic on the activity,
 * which can read the picks through getSelectModes.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.activity.ReleaseModeActivity;
import cc.selsanix.adapter.TopicShareAdpter;
import cc.selsanix.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The last step of publishing: pick the platforms to share the new topic to (none is fine), then
 * confirm publishes it.
 */
public class TopicShareDialog extends DialogFragment implements View.OnClickListener {
    private ReleaseModeActivity activity;
    private TopicShareAdpter adapter;

    public void setActivity(ReleaseModeActivity activity) {
        this.activity = activity;
    }

    /**
     * The platforms picked so far.
     */
    public List<Constants.ShareMode> getSelectModes() {
        // Before the view exists there is no adapter, and an empty list stands for no platform
        // picked.
        return adapter == null ? new ArrayList<Constants.ShareMode>() : adapter.getSelectMode();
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
        // The adapter gets this dialog and the flag false.
        adapter = new TopicShareAdpter(activity, this, false);
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
        view.findViewById(R.id.text_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Publishing goes ahead even when no platform is picked.
        dismiss();
        activity.submitTopic();
    }
}
