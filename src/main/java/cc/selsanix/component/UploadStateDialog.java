/*
 * Shows the current upload state in a full-screen dialog: a circular progress bar while states 1
 * or 5 are active, a failure panel with retry and cancel for state 2, and for any other state it
 * dismisses itself. mListener is registered with LLUploadManager in onCreate and removed in
 * onDestroy, so upload events drive the dialog while it lives. Its views are bound in
 * onViewCreated, which then applies the manager's current state. Success dismisses the dialog,
 * failure switches to the failure panel, and progress updates the circular bar.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.upload.FileUploadCallBack;
import cc.selsanix.upload.LLUploadManager;
import cc.selsanix.upload.UploadModel;
import cc.selsanix.utils.MobclickAgentEvent;

public class UploadStateDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Fragment tag used when the dialog is shown.
     */
    public static String TAG = UploadStateDialog.class.getName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
        LLUploadManager.getInstance().addCallBack(mListener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LLUploadManager.getInstance().removeCallBack(mListener);
    }

    private void initState() {
        int state = LLUploadManager.getInstance().getState();
        setState(state);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root params are not resolved against a
        // container.
        return inflater.inflate(R.layout.dialog_publish_state, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRateTextCircularProgressBar = (RateTextCircularProgressBar) getView().findViewById(R.id.bar);
        mRateTextCircularProgressBar.setMax(100);
        mRateTextCircularProgressBar.getCircularProgressBar().setCircleWidth(15);
        int color = getResources().getColor(R.color.progressbar_pri);
        mRateTextCircularProgressBar.getCircularProgressBar().setPrimaryColor(color);
        publishFailed = getView().findViewById(R.id.layout_publish_failed);
        publishing = getView().findViewById(R.id.layout_publishing);
        // The three buttons all route through onClick below.
        getView().findViewById(R.id.iv_reUpload).setOnClickListener(this);
        getView().findViewById(R.id.iv_cancel).setOnClickListener(this);
        getView().findViewById(R.id.iv_close).setOnClickListener(this);
        initState();
    }


    private View publishing;
    private View publishFailed;

    public void setState(int state) {
        switch (state) {
            // publishing
            case 1:
            case 5:
                publishFailed.setVisibility(View.GONE);
                publishing.setVisibility(View.VISIBLE);
                // The bar is seeded from the saved model, so reopening the dialog mid-upload shows
                // the current value.
                UploadModel model = LLUploadManager.getInstance().getUploadModel();
                if (model != null) {
                    this.updateProgress(model.getProgress());
                }
                break;
            // publish failed
            case 2:
                publishFailed.setVisibility(View.VISIBLE);
                publishing.setVisibility(View.GONE);
                break;
            default:
                dismiss();
                break;
        }
    }

    private RateTextCircularProgressBar mRateTextCircularProgressBar;

    /**
     * Negative values are ignored entirely.
     */
    public void updateProgress(int progress) {
        if (progress >= 0) {
            mRateTextCircularProgressBar.setProgress(progress);
            // A progress event arriving while the failure panel shows switches back to publishing;
            // setState(1) makes the panel visible before its nested updateProgress call, so that
            // call does not recurse again and sets the bar to the model's saved progress.
            if (publishing.getVisibility() == View.GONE) {
                setState(1);
            }
        }
    }

    private FileUploadCallBack mListener = new FileUploadCallBack() {
        @Override
        public void onSuccess(String id) {
            // Allows state loss so the dismissal can go through even if the event arrives after
            // the host saved its state.
            dismissAllowingStateLoss();
        }

        @Override
        public void onFail(String id, String error) {
            setState(2);
        }

        @Override
        public void upProgress(double percent, String id) {
            updateProgress((int) percent);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reUpload:
                MobclickAgentEvent.onEvent(getContext(), "draft_repost");
                // Requires the host activity to be a BaseActivity; the dialog closes right after
                // the retry starts.
                LLUploadManager.getInstance().reUpload((BaseActivity) getActivity());
                dismiss();
                break;
            case R.id.iv_cancel:
                MobclickAgentEvent.onEvent(getContext(), "draft_abandon");
                cancelUpload();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    private void cancelUpload() {
        LLUploadManager.getInstance().cancel();
        dismiss();
    }
}
