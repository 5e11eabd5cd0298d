package cc.selsanix.upload;

/**
 * Hears an upload on the main thread. id names the task: the file's path for a single file, the
 * model's key for a topic.
 */
public interface FileUploadCallBack {
    /**
     * result is the URL of the stored file (single file) or the task id (topic).
     */
    void onSuccess(String result);

    void onFail(String id, String error);

    /**
     * percent is 0 to 100.
     */
    void upProgress(double percent, String id);
}
