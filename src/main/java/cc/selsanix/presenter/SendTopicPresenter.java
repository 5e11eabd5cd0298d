package cc.selsanix.presenter;

import cc.selsanix.activity.ReleaseModeActivity;
import cc.selsanix.upload.LLUploadManager;
import cc.selsanix.upload.UploadModel;

/**
 * Publishes a topic: LLUploadManager uploads its files and posts it in the background, so the
 * release screen closes at once.
 */
public class SendTopicPresenter {
    private ReleaseModeActivity activity;

    public SendTopicPresenter(ReleaseModeActivity activity) {
        this.activity = activity;
    }

    public void sendTopic(UploadModel uploadModel) {
        LLUploadManager.getInstance().upload(uploadModel);
        activity.closeActivity();
    }
}
