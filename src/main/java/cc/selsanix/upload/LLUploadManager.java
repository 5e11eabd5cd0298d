/*
 * Runs one topic-publishing task at a time, held in uploadModel. upload and reUpload go through
 * start, which counts the attempt and calls next. next sends the files one by one through
 * FileUploadManager and saves each URL, so a later attempt skips that file, then hands over to
 * publish. setState stores the task row and posts the model at each step, while listeners get
 * progress, failure or success keyed by the task key. Results arriving for a model that is no
 * longer uploadModel are ignored.
 */
package cc.selsanix.upload;

import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.http.NetworkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;

/**
 * Publishes one topic at a time: uploads its local files with FileUploadManager, then creates the
 * topic with NetworkManager.publishTopic. The task is kept in the upload_file table until it is
 * published or cancelled, so a failed one can be posted again, also after a restart. Each change
 * of state is posted on the EventBus as the UploadModel; the callbacks hear progress and the end.
 */
public class LLUploadManager {
    private static final LLUploadManager instance = new LLUploadManager();

    /**
     * Each loop over this list walks a copy, so a listener may remove itself inside a callback.
     */
    private final List<FileUploadCallBack> callBacks = new ArrayList<>();
    private UploadModel uploadModel;

    public static LLUploadManager getInstance() {
        return instance;
    }

    /**
     * Takes up the newest unfinished task of the signed-in user, as failed.
     */
    public void init() {
        DataHelper.getInstance().getUploadModels(new DatabaseCallBack<ArrayList<UploadModel>>() {
            @Override
            public void onSuccess(ArrayList<UploadModel> models) {
                // A stored task replaces the current one only when nothing is running. It is
                // marked failed (2), so the user must post it again.
                if (models != null && !hasUploadTask()) {
                    uploadModel = models.get(0);
                    setState(2);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    public void addCallBack(FileUploadCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void removeCallBack(FileUploadCallBack callBack) {
        callBacks.remove(callBack);
    }

    /**
     * A published task (state 3) stays the current model, so the screens see that it was published, but is no task.
     */
    public boolean hasUploadTask() {
        return uploadModel != null && uploadModel.getState() != 3;
    }

    public UploadModel getUploadModel() {
        return uploadModel;
    }

    /**
     * The state of the current task, or 6 when there is none.
     */
    public int getState() {
        return uploadModel == null ? 6 : uploadModel.getState();
    }

    public int getUploadState() {
        return getState();
    }

    /**
     * Starts publishing a new topic.
     */
    public void upload(UploadModel model) {
        // The key is the time plus a random UUID; with the user id it names the row that cancel
        // and a successful publish delete.
        model.setKey(System.currentTimeMillis() + "-" + UUID.randomUUID());
        model.setUserId(SelsaNixApp.instance.getCurrentUser().getUser_id());
        uploadModel = model;
        setState(5);
        start();
    }

    /**
     * Posts the failed task again.
     */
    public void reUpload(BaseActivity activity) {
        // Only a failed task restarts, so repeated taps cannot start a second chain.
        if (uploadModel != null && uploadModel.getState() == 2) {
            start();
        }
    }

    public void repost(BaseActivity activity) {
        reUpload(activity);
    }

    public void cancel() {
        if (uploadModel != null) {
            UploadModel model = uploadModel;
            DataHelper.getInstance().deleteUpload(model.getUserId(), model.getKey());
            // Clearing uploadModel before the post makes callbacks still in flight see a different
            // model and do nothing. State 6 is set directly because setState would insert the
            // deleted row again.
            uploadModel = null;
            model.setUpLoadState(6);
            EventBus.getDefault().post(model);
        }
    }

    private void setState(int state) {
        uploadModel.setUpLoadState(state);
        // A published task is not written back, since onNext has just deleted its row. Every other
        // state is stored, so the task survives a restart.
        if (state != 3) {
            DataHelper.getInstance().insertUploadModel(uploadModel);
        }
        EventBus.getDefault().post(uploadModel);
    }

    private void start() {
        uploadModel.setUpLoadCount(uploadModel.getUpLoadCount() + 1);
        uploadModel.setProgress(0);
        setState(1);
        next(uploadModel);
    }

    /**
     * Uploads the first file that has no URL yet, or publishes when all have one.
     */
    private void next(final UploadModel model) {
        // Each row holds the local path, the uploaded URL and the server folder. The row order
        // sets which file goes first and must match the index checks in onSuccess.
        final String[][] files = {
                {model.getImage_url(), model.getRealImagePath(), "uploads/topic_image"},
                {model.getVoice_url(), model.getRealVoicePath(), "uploads/topic_voice"},
                {model.getCover_url(), model.getRealCoverPath(), "uploads/topic_image"},
                {model.getVideo_url(), model.getRealVideoPath(), "uploads/topic_video"}};
        // count is the number of files the topic has; done is how many of them already have a URL.
        int count = 0;
        int done = 0;
        for (String[] file : files) {
            if (file[0] != null && !file[0].isEmpty()) {
                count++;
                if (file[1] != null) {
                    done++;
                }
            }
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i][0] != null && !files[i][0].isEmpty() && files[i][1] == null) {
                final int index = i;
                final int total = count;
                final int uploaded = done;
                final File file = new File(files[i][0]);
                // fileSize keeps the largest single file seen so far, not a sum.
                model.setFileSize(Math.max(model.getFileSize(), file.length()));
                FileUploadManager.upload(file, files[i][2], new FileUploadCallBack() {
                    @Override
                    public void onSuccess(String url) {
                        if (model != uploadModel) {
                            return;
                        }
                        if (index == 0) model.setRealImagePath(url);
                        if (index == 1) model.setRealVoicePath(url);
                        if (index == 2) model.setRealCoverPath(url);
                        if (index == 3) model.setRealVideoPath(url);
                        DataHelper.getInstance().insertUploadModel(model);
                        // The row is saved after each file, then next starts the following one, so
                        // the files go up one after another.
                        next(model);
                    }

                    @Override
                    public void onFail(String id, String error) {
                        if (model == uploadModel) {
                            failed(error);
                        }
                    }

                    @Override
                    public void upProgress(double percent, String id) {
                        if (model == uploadModel) {
                            // Finished files count 100 each, plus the current file's percent,
                            // divided by the number of files. With the image done and a video at
                            // 50 of 2 files: (100 + 50) / 2 = 75.
                            progress((uploaded * 100 + percent) / total);
                        }
                    }
                });
                // Only one upload starts per call; the chain resumes from onSuccess.
                return;
            }
        }
        publish(model);
    }

    private void publish(final UploadModel model) {
        progress(100);
        setState(0);
        Observable<Topic> publishing = NetworkManager.getInstance().publishTopic(model);
        publishing.subscribe(new Subscriber<Topic>() {
            @Override
            public void onNext(Topic topic) {
                if (model != uploadModel) {
                    return;
                }
                // The row is deleted before setState(3), which does not insert for that state, so
                // a published task leaves no row.
                DataHelper.getInstance().deleteUpload(model.getUserId(), model.getKey());
                setState(3);
                for (FileUploadCallBack callBack : new ArrayList<>(callBacks)) {
                    callBack.onSuccess(model.getKey());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (model == uploadModel) {
                    failed(e.getMessage());
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    private void progress(double percent) {
        // The stored progress is cut to an int, while listeners get the exact double.
        uploadModel.setProgress((int) percent);
        for (FileUploadCallBack callBack : new ArrayList<>(callBacks)) {
            callBack.upProgress(percent, uploadModel.getKey());
        }
    }

    private void failed(String error) {
        setState(2);
        for (FileUploadCallBack callBack : new ArrayList<>(callBacks)) {
            callBack.onFail(uploadModel.getKey(), error);
        }
    }
}
