/*
 * Uploads a chosen avatar image and passes the resulting URL to the screen and to the User being
 * edited. uploadAvatar shows a progress dialog and sends the file to the upload manager under
 * "uploads/image". Both outcomes dismiss the dialog. On success the URL goes to the View and,
 * while the activity is still alive, is stored on the user as the original avatar. setView and
 * setUser must be called before an upload completes, since the success callback uses both.
 */
package cc.selsanix.presenter;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.upload.FileUploadCallBack;
import cc.selsanix.upload.FileUploadManager;

import java.io.File;

public class UserInfoEditPresenter implements LifecycleCallbacks {

    private BaseActivity activity;
    private View view;
    private User user;
    private boolean changed = false;

    public UserInfoEditPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setView(View v) {
        if (v == null) {
            throw new IllegalArgumentException("View must not be null!");
        } else {
            this.view = v;
        }
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void uploadAvatar(String filePath) {
        activity.showProgressDialog(activity.getString(R.string.up_load_head_icon));
        FileUploadManager.upload(new File(filePath), "uploads/image", new FileUploadCallBack() {
            @Override
            public void onSuccess(String url) {
                activity.dismissProgressDialog();
                view.showAvatar(url);
                // The view gets the URL even while the activity is finishing, but the user object
                // is updated only when it is not.
                if (!activity.isFinishing()) {
                    user.setAvatar_original(url);
                }
            }

            @Override
            public void onFail(String errorCode, String exception) {
                activity.dismissProgressDialog();
                // On failure the exception text is shown as a toast, and the user's avatar stays
                // unchanged.
                activity.showToast(exception);
            }

            @Override
            public void upProgress(double progress, String speed) {
            }
        });
    }

    public interface View {
        public void showAvatar(String url);
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
