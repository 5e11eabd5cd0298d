package cc.selsanix.asynctask;

/**
 * Progress of a background file task, on the main thread. The result is a Boolean: whether the
 * task succeeded.
 */
public interface FileTaskCallBack {
    void onPreExecute();

    void onProgressUpdate(int progress);

    void onPostExecute(Object result);

    void onCancelled(Object result);
}
