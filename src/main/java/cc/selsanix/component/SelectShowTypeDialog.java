/*
 * Offers a photo or a video button and reports the choice as a number. Every click closes the
 * dialog first; the close button and a missing listener end there, and otherwise the clicked id is
 * turned into 0 or 1 for OnSelectModer.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;

/**
 * Asks whether the new topic shows a photo (0) or a video (1); closing reports nothing.
 */
public class SelectShowTypeDialog extends DialogFragment implements View.OnClickListener {
    private SelectShowTypeDialogListener selectShowTypeDialogListener;

    public void setSelectShowTypeDialogListener(SelectShowTypeDialogListener listener) {
        this.selectShowTypeDialogListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All these dialogs use the same full-screen translucent theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_release, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.photo).setOnClickListener(this);
        view.findViewById(R.id.video).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Close returns before the report, so only the photo and video buttons get past this line.
        if (selectShowTypeDialogListener == null || v.getId() == R.id.close) return;
        // Any id other than photo reports 1; after the check above that can only be the video
        // button.
        selectShowTypeDialogListener.OnSelectModer(v.getId() == R.id.photo ? 0 : 1);
    }

    public interface SelectShowTypeDialogListener {
        /** 0 photo, 1 video. */
        void OnSelectModer(int mode);
    }
}
