/*
 * Shows the progress of the current publish upload as a view removed through the recycler manager
 * when done: a 48 dp thumbnail, a progress bar while publishing, or a failure panel. The views are
 * bound in onFinishInflate, so init must come after inflation; it reads the upload model from
 * LLUploadManager, picks a panel and registers mListener. mListener then drives the view: progress
 * moves the bar forward only, failure swaps panels, and success removes the view through the
 * recycler manager and unregisters. Tapping anywhere opens a ReleaseDialog when hosted in a
 * BaseActivity.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.TopicFeedAdapter;
import cc.selsanix.component.recyclervew.manager.RefreshRecyclerAdapterManager;
import cc.selsanix.upload.FileUploadCallBack;
import cc.selsanix.upload.LLUploadManager;
import cc.selsanix.upload.UploadModel;
import cc.selsanix.utils.Bimp;
import cc.selsanix.utils.DensityUtil;
import cc.selsanix.utils.StringUtil;

public class UploadDraftLayout extends RelativeLayout {
    private View layoutPublishing;
    private View layoutPublishFailed;
    private ImageView photo;
    private ProgressBar bar;
    /**
     * Created on first tap and reused on later taps.
     */
    private ReleaseDialog dialog;
    /**
     * True from init until removeSelf runs; lets callers ask whether the view is still meant to be
     * a header.
     */
    private boolean hasParent;
    /**
     * Only needed for removeSelf; without it, removal just clears hasParent.
     */
    private RefreshRecyclerAdapterManager<TopicFeedAdapter.FeedSinglePartDefinition> recyclerViewManager;

    public UploadDraftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photo = (ImageView) findViewById(R.id.iv_photo);
        bar = (ProgressBar) findViewById(R.id.downloading_progressbar);
        layoutPublishFailed = findViewById(R.id.layout_publish_failed);
        layoutPublishing = findViewById(R.id.layout_publishing);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any other context a tap does nothing.
                if (getContext() instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) getContext();
                    if (dialog == null) {
                        dialog = new ReleaseDialog();
                    }
                    dialog.show(activity.getSupportFragmentManager(), ReleaseDialog.TAG);
                }

            }
        });
        initState();
    }

    private void initState() {
        LLUploadManager.getInstance().getState();
    }

    public void setPublishFailed() {
        layoutPublishFailed.setVisibility(View.VISIBLE);
        layoutPublishing.setVisibility(View.GONE);
    }

    /**
     * If the url is empty or decoding returns null, the thumbnail keeps whatever image it had
     * before.
     */
    public void setPublishFailed(String url) {
        setPublishFailed();
        // The thumbnail is decoded at a 48 dp square converted to pixels for the current screen
        // density.
        int size = DensityUtil.dip2px(getContext(), 48.0f);

        if (!StringUtil.isEmpty(url)) {
            Bitmap bitmap;
            bitmap = Bimp.decodeBitmap(url, size, size);
            if (bitmap != null) {
                photo.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * A negative progress switches to the publishing panel but leaves the bar where it was.
     */
    public void startLoading(String url, int progress) {
        layoutPublishing.setVisibility(View.VISIBLE);
        layoutPublishFailed.setVisibility(View.GONE);
        int size = DensityUtil.dip2px(getContext(), 48.0f);
        if (!StringUtil.isEmpty(url)) {
            Bitmap bitmap;
            bitmap = Bimp.decodeBitmap(url, size, size);
            if (bitmap != null) {
                photo.setImageBitmap(bitmap);
            }
        }

        if (progress >= 0) {
            bar.setProgress(progress);
        }
    }

    /**
     * Highest progress shown so far in this upload; lets updataProcess ignore values that would
     * move the bar backwards.
     */
    private int currentProcess = 0;

    /**
     * Returns early if called before onFinishInflate has bound the panels.
     */
    public void updataProcess(int progress) {
        if (layoutPublishing == null) {
            return;
        }
        if (layoutPublishing.getVisibility() == GONE) {
            layoutPublishing.setVisibility(VISIBLE);
            layoutPublishFailed.setVisibility(GONE);
        }

        if (progress >= 0) {
            // Only forward moves are shown: after 40, a report of 30 is ignored.
            if (progress > currentProcess) {

                currentProcess = progress;
                // The bar is drawn one below the reported value, so 100 shows as 99 until the view
                // is removed.
                bar.setProgress(progress - 1);
                // Resetting at 100 lets the next upload start again from low values instead of
                // being ignored.
                if (currentProcess == 100) {
                    currentProcess = 0;
                }
            }
        }
    }

    /**
     * Unregisters mListener from the manager and resets the progress high-water mark.
     */
    public void clear() {
        if (mListener != null) {
            LLUploadManager.getInstance().removeCallBack(mListener);
        }

        currentProcess = 0;
    }

    private FileUploadCallBack mListener = new FileUploadCallBack() {
        @Override
        public void onSuccess(String id) {
            removeSelf();
            // clear runs 200 ms later from the view's message queue rather than inside this
            // callback.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            }, 200);


        }

        @Override
        public void onFail(String id, String error) {
            setPublishFailed();
        }

        @Override
        public void upProgress(double percent, String id) {
            // Percent is truncated, so 42.9 becomes 42.
            updataProcess((int) percent);
        }
    };

    /**
     * Can be called again to re-show the view; each call resets progress and registers mListener
     * with the manager once more.
     */
    public void init() {
        hasParent = true;
        currentProcess = 0;
        setVisibility(VISIBLE);
        UploadModel model = LLUploadManager.getInstance().getUploadModel();
        // states 3 and 6 leave nothing to show
        if (model == null || model.getState() == 3 || model.getState() == 6) {
            // The view is detached from the recycler and the thumbnail reset to the default image.
            removeSelf();
            photo.setImageResource(R.drawable.default_avatar);
        } else {
            String url = model.getCover_url();
            // state 2: the last publish failed
            if (model.getState() == 2) {
                setPublishFailed(url);
            } else {
                // Any other state is treated as in progress, showing the model's saved progress.
                startLoading(url, model.getProgress());
            }
        }
        LLUploadManager.getInstance().addCallBack(mListener);
    }

    public boolean isHasParent() {
        return hasParent;
    }

    /**
     * Any exception thrown by the header removal is printed and swallowed, so hasParent is still
     * cleared.
     */
    private void removeSelf() {
        hasParent = false;
        try {
            if (recyclerViewManager != null)
                recyclerViewManager.removeHeaderView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getLayoutPublishFailed() {
        return layoutPublishFailed;
    }

    public void setRecyclerViewManager(RefreshRecyclerAdapterManager<TopicFeedAdapter.FeedSinglePartDefinition> recyclerViewManager) {
        this.recyclerViewManager = recyclerViewManager;
    }
}
