/*
 * Shows a full-screen dialog in one of two modes, chosen once in onCreate by whether
 * LLUploadManager has an upload task. In upload mode it inflates a status layout and registers
 * mListener with the manager. Upload progress, failure and success then drive setState,
 * updateProgress and dismiss. Otherwise it inflates a publish menu with photo and video entries,
 * plays a two-stage entry animation, and starts CameraActivity or VideoActivity with the topic
 * label and type. setBaseActivity, setTopicLabel and setType must be called before the user taps
 * an entry, because onClick and openVideoActivity read those fields.
 */
package cc.selsanix.component;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.activity.CameraActivity;
import cc.selsanix.activity.VideoActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.activity.base.SuperBaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.upload.FileUploadCallBack;
import cc.selsanix.upload.LLUploadManager;
import cc.selsanix.upload.UploadModel;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.CheckPermissionUtil;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.StringUtil;

import com.alipay.euler.andfix.util.FileUtil;
import com.duanqu.qupai.auth.QupaiAuthListener;
import com.duanqu.qupaicustomui.QuPaiManager;
import com.duanqu.qupaicustomui.utils.Constant;

import java.io.File;

import timber.log.Timber;

public class ReleaseDialog
        extends DialogFragment
        implements View.OnClickListener {
    // 传给发布页面的 topic_type
    private int type = 3;
    /**
     * Holds the fully qualified class name. It is public and not final, so any code can reassign
     * it.
     */
    public static String TAG = ReleaseDialog.class.getName();

    /**
     * Set only through setBaseActivity. The video and photo branches use it directly to show and
     * hide the loading dialog and to call startIntentWithSlideRight, so it must be set before the
     * dialog is shown in menu mode.
     */
    private SuperBaseActivity baseActivity;

    /**
     * Found only in upload mode. setState and updateProgress dereference this field and the next,
     * so they may run only after onViewCreated has taken the upload branch.
     */
    private View publishFailed;
    private View publishing;
    /**
     * Its maximum is set to 100 in onViewCreated, and updateProgress feeds it integer values
     * against that scale.
     */
    private RateTextCircularProgressBar mRateTextCircularProgressBar;
    // 话题标签
    private TopicLabel topicLabel;
    // 上传是否在进行中
    private boolean showUploadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the full-screen translucent dialog theme in both modes.
        setStyle(DialogFragment.STYLE_NORMAL,
                R.style.AppTheme_Dialog_FullScreen_Translucent);
        // The mode is decided once, here. onCreateView and onViewCreated branch on this flag, so a
        // task that starts or ends later does not switch the dialog's mode. The callback is
        // registered only in upload mode, while onDestroy removes it in every case.
        showUploadView = LLUploadManager.getInstance().hasUploadTask();
        if (showUploadView) {
            LLUploadManager.getInstance().addCallBack(mListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters mListener so that later upload events no longer reach this fragment's views
        // or call dismiss on it.
        LLUploadManager.getInstance().removeCallBack(mListener);
    }

    private void initState() {
        // Applies the manager's current state right away, so the panels are correct when the
        // dialog opens instead of waiting for the next callback.
        setState(LLUploadManager.getInstance().getUploadState());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Upload mode inflates with a null root, so the layout's own root layout params are not
        // applied. Menu mode uses the two-argument inflate, which attaches to container when
        // container is non-null and then returns container.
        return showUploadView
                ? inflater.inflate(R.layout.dialog_publish_state,
                null)
                : inflater.inflate(R.layout.activity_release, container);
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        if (showUploadView) {
            // getView() returns the view that onCreateView just produced, the same object as the
            // view parameter.
            mRateTextCircularProgressBar = (RateTextCircularProgressBar)
                    (getView()).findViewById(R.id.bar);
            // updateProgress passes integers against this maximum, so a value of 42 fills 42 of
            // 100.
            mRateTextCircularProgressBar.setMax(100);
            mRateTextCircularProgressBar
                    .getCircularProgressBar().setCircleWidth(15);
            int color = getResources().getColor(R.color.progressbar_pri);
            mRateTextCircularProgressBar
                    .getCircularProgressBar().setPrimaryColor(color);
            publishFailed = (getView()).findViewById(R.id.layout_publish_failed);
            publishing = (getView()).findViewById(R.id.layout_publishing);
            (getView()).findViewById(R.id.iv_reUpload).setOnClickListener(this);
            (getView()).findViewById(R.id.iv_cancel).setOnClickListener(this);
            (getView()).findViewById(R.id.iv_close).setOnClickListener(this);
            // Runs last in this branch because setState reads publishFailed, publishing and the
            // progress bar, which are only assigned above.
            initState();
        } else {
            (view.findViewById(R.id.close)).setOnClickListener(this);
            (view.findViewById(R.id.video)).setOnClickListener(this);
            (view.findViewById(R.id.photo)).setOnClickListener(this);
            // Menu mode also gets its entry animation. That method replaces the close button's
            // listener set just above.
            doAnimation(view);
        }
    }

    /**
     * The values 1 and 5 show the publishing panel and refresh the bar from the manager's current
     * UploadModel, when one exists. The value 2 shows the failure panel. Any other value dismisses
     * the dialog.
     */
    public void setState(int state) {
        if (state == 1 || state == 5) {
            publishFailed.setVisibility(View.GONE);
            publishing.setVisibility(View.VISIBLE);
            UploadModel model = LLUploadManager.getInstance().getUploadModel();
            if (model != null) {
                updateProgress(model.getProgress());
            }
        } else if (state == 2) {
            publishFailed.setVisibility(View.VISIBLE);
            publishing.setVisibility(View.GONE);
        } else {
            dismiss();
        }
    }

    /**
     * Negative values are ignored. If the publishing panel is hidden, for example after a failure
     * set state 2, a new non-negative value calls setState(1). That shows the panel and calls this
     * method again with the model's progress. The recursion stops there because the panel is now
     * visible.
     */
    public void updateProgress(final int progress) {
        if (progress >= 0) {
            mRateTextCircularProgressBar.setProgress(progress);
            if (publishing.getVisibility() == View.GONE) {
                setState(1);
            }
        }
    }

    /**
     * Routes upload events to this dialog: success dismisses it, failure shows the failure panel,
     * and progress updates the bar. The taskId argument is ignored in all three.
     */
    private FileUploadCallBack mListener = new FileUploadCallBack() {
        @Override
        public void onSuccess(String taskId) {
            dismiss();
        }

        @Override
        public void onFail(String taskId,
                           String errMessage) {
            setState(2);
        }

        @Override
        public void upProgress(double rate,
                               String taskId) {
            // The cast truncates toward zero, so a rate of 57.9 becomes 57.
            updateProgress((int) rate);
        }
    };

    @Override
    public void onClick(View v) {
        // Every click, on either layout, first runs the RECORD_AUDIO permission check with request
        // code 1 against the host activity, and only then dispatches by id.
        CheckPermissionUtil.checkPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 1,
                getActivity());
        switch (v.getId()) {
            case R.id.iv_reUpload:
                MobclickAgentEvent.onEvent(getContext(),
                        "draft_repost");
                // Casts the host activity to BaseActivity, so the dialog must be hosted by a
                // BaseActivity for the repost button to work.
                LLUploadManager.getInstance()
                        .repost(((BaseActivity) getActivity()));
                this.dismiss();
                break;
            case R.id.iv_cancel:
                MobclickAgentEvent.onEvent(getContext(),
                        "draft_abandon");
                // Cancels the manager's task and dismisses. The dismiss after the switch then also
                // runs.
                cancelUpload();
                break;
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.video:
                MobclickAgentEvent.onEvent(getContext(),
                        "post_video");
                // When QuPaiManager is not authorized, a loading dialog is shown and authorization
                // runs through a callback. The video screen opens only from onAuthComplte. The
                // callbacks may run after this dialog has been dismissed at the end of onClick,
                // and they reach the UI only through baseActivity and SelsaNixApp.context.
                if (!QuPaiManager.getInstance().isAuthorized()) {
                    baseActivity.showLoadingDialog("");
                    QuPaiManager.getInstance()
                            .initAuth(SelsaNixApp.context,
                                    new QupaiAuthListener() {

                                        @Override
                                        public void onAuthError(int errorCode,
                                                                String msg) {
                                            baseActivity.dismissLoadingDialog();
                                            Timber.e("ErrorCode" +
                                                    errorCode +
                                                    "message" +
                                                    msg);
                                            // Leaves the flag false, so the next tap on video
                                            // tries authorization again.
                                            QuPaiManager.getInstance()
                                                    .setAuthorized(false);
                                            Toast.makeText(SelsaNixApp.context,
                                                    R.string.qupai_auth_error_main,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }

                                        @Override
                                        public void onAuthComplte(int i,
                                                                  String msg) {
                                            baseActivity.dismissLoadingDialog();
                                            Timber.i("onAuthComplte" +
                                                    i +
                                                    "message" +
                                                    msg);
                                            // Stores the message from a completed authorization in
                                            // Constant.accessToken and marks the manager
                                            // authorized, so later taps skip straight to
                                            // openVideoActivity.
                                            Constant.accessToken = msg;
                                            QuPaiManager.getInstance()
                                                    .setAuthorized(true);
                                            openVideoActivity();
                                        }
                                    });
                } else {
                    openVideoActivity();
                }
                break;
            case R.id.photo:
                MobclickAgentEvent.onEvent(getContext(),
                        "post_photo");
                // select_topic_label is added only when a label was set. topic_type is always
                // sent, defaulting to 3 when setType was not called.
                Intent intent = new Intent(baseActivity,
                        CameraActivity.class);
                if (topicLabel != null) {
                    intent.putExtra("select_topic_label",
                            topicLabel);
                }
                intent.putExtra("topic_type",
                        type);
                baseActivity.startIntentWithSlideRight(intent);
                break;
        }
        // Runs for every id, including the cases that have already dismissed.
        this.dismiss();
    }

    /**
     * If a video path was saved, FileUtil.deleteFile is called on the directory two levels above that file.
     * Any exception, including a path with fewer than two parent levels, is printed, and the video
     * screen still opens.
     */
    private void openVideoActivity() {

        try {
            String filePath = SharedPreferencesUtil.getString(SelsaNixApp.context,
                    "videoPath",
                    "");
            if (!StringUtil.isEmpty(filePath)) {
                File file = new File(filePath);
                // For a saved path such as x/y/z/clip.mp4, file.getParentFile() is x/y/z, and x/y
                // is what gets deleted.
                FileUtil.deleteFile(file.getParentFile().getParentFile());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Carries the same extras as the photo branch in onClick.
        Intent intent = new Intent(baseActivity,
                VideoActivity.class);
        if (topicLabel != null) {
            intent.putExtra("select_topic_label",
                    topicLabel);
        }
        intent.putExtra("topic_type",
                type);
        baseActivity.startIntentWithSlideRight(intent);
    }

    /**
     * Runs the menu-mode entry animation in two stages and installs the close button's exit
     * animation. In stage one, all parts start together and finish within 300 ms. The close button
     * fades in over 100 ms and turns to -70 degrees within 10 ms. The button_bg view scales from 0
     * to full size, and the root fades to 0.3 alpha. When stage one ends, stage two hides
     * button_bg, turns the close button back to 0 degrees, fades the root to full alpha, and
     * slides the photo and video entries upward.
     */
    private void doAnimation(final View rootView) {
        final View closeView = rootView.findViewById(R.id.close);
        final View bg = rootView.findViewById(R.id.button_bg);
        final View tv_take_photo = rootView.findViewById(R.id.layout_photo);
        final View tv_take_video = rootView.findViewById(R.id.layout_video);
        ValueAnimator closeAlpha = ObjectAnimator.ofFloat(closeView,
                "alpha",
                new float[]{0.0F,
                        1.0F});
        closeAlpha.setDuration(100L);

        ValueAnimator closeRotation = ObjectAnimator.ofFloat(closeView,
                "rotation",
                new float[]{0.0F,
                        -70.0F});
        closeRotation.setDuration(10L);


        ValueAnimator bgScaleX = ObjectAnimator.ofFloat(bg,
                "scaleX",
                new float[]{0.0F,
                        1.0F});
        bgScaleX.setDuration(300L);

        ValueAnimator bgScaleY = ObjectAnimator.ofFloat(bg,
                "scaleY",
                new float[]{0.0F,
                        1.0F});
        bgScaleY.setDuration(300L);

        //设置背景透明部分的过度动画
        ValueAnimator rootAlpha = ObjectAnimator.ofFloat(rootView,
                "alpha",
                new float[]{0.0F,
                        0.3F});
        rootAlpha.setDuration(300L);
        // play(...).with(...) starts all five animators at the same moment. The set ends when the
        // longest, at 300 ms, ends.
        AnimatorSet set = new AnimatorSet();

        set.play(closeAlpha)
                .with(rootAlpha)
                .with(closeRotation)
                .with(bgScaleY)
                .with(bgScaleX);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            /**
             * 入场动画结束后，背景隐去，视频、相册两个按钮的上滑动画开始
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                // The background shape is hidden once it has finished growing. The exit animation
                // shows it again.
                bg.setVisibility(View.GONE);
                //设置上滑部分的动画
                int yOffset = AndroidUtilities.dp(-165.0F);
                // dp converts these values to pixels, and the negative signs move the views
                // upward. Each entry overshoots to -280 dp, moves back to -165 dp, then settles at
                // -190 dp.
                int yOffsetBottom = AndroidUtilities.dp(-190.0F);
                int yOffsetHidden = AndroidUtilities.dp(-280.0F);
                //关闭按钮旋转
                ValueAnimator closeRotationOpen = ObjectAnimator.ofFloat(closeView,
                        "rotation",
                        new float[]{-70.0F,
                                0.0F});
                closeRotationOpen.setDuration(300);
                //拍照按钮的上滑动画
                ValueAnimator photoTranslationY = ObjectAnimator.ofFloat(tv_take_photo,
                        "translationY",
                        new float[]{tv_take_photo.getHeight(),
                                yOffsetHidden});
                // The photo entry starts one photo-entry height below its laid-out position and
                // rises to the -280 dp overshoot in 300 ms, alongside the close rotation and the
                // background fade.
                photoTranslationY.setDuration(300L);
                // An ofFloat with a single value starts from whatever translationY the view has
                // when it begins. This step therefore continues from -280 dp down to -165 dp over
                // 200 ms, and the next step goes to -190 dp over 140 ms.
                ValueAnimator photoTranslationYEnd0 = ObjectAnimator.ofFloat(tv_take_photo,
                        "translationY",
                        new float[]{yOffset});
                photoTranslationYEnd0.setDuration(200L);

                ValueAnimator photoTranslationYEnd1 = ObjectAnimator.ofFloat(tv_take_photo,
                        "translationY",
                        new float[]{yOffsetBottom});
                photoTranslationYEnd1.setDuration(140L);

                //视频：
                ObjectAnimator videoTranslationY = ObjectAnimator.ofFloat(tv_take_video,
                        "translationY",
                        new float[]{tv_take_photo.getHeight(),
                                yOffsetHidden});
                photoTranslationY.setDuration(300L);
                // The video entry follows the same -280 dp, -165 dp, -190 dp path, with 70 ms for
                // each of the last two steps.
                ValueAnimator videoTranslationYEnd0 = ObjectAnimator.ofFloat(tv_take_video,
                        "translationY",
                        new float[]{yOffset});
                videoTranslationYEnd0.setDuration(70L);

                ValueAnimator videoTranslationYEnd1 = ObjectAnimator.ofFloat(tv_take_video,
                        "translationY",
                        new float[]{yOffsetBottom});
                videoTranslationYEnd1.setDuration(70L);

                ValueAnimator backgroundAlpha = ObjectAnimator.ofFloat(rootView,
                        "alpha",
                        new float[]{0.3F,
                                1.0F});
                backgroundAlpha.setDuration(300L);
                AnimatorSet photoSet = new AnimatorSet();
                AnimatorSet videoSet = new AnimatorSet();

                // Stage two for the photo entry plays the rotation, rise and fade together, then
                // the 200 ms step, then the 140 ms step. Its total is 300 + 200 + 140 = 640 ms.
                photoSet.play(closeRotationOpen)
                        .with(photoTranslationY)
                        .with(backgroundAlpha)
                        .before(photoTranslationYEnd0);
                photoSet.play(photoTranslationYEnd1).after(photoTranslationYEnd0);
                photoSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The photo entry becomes visible as soon as its set starts.
                        tv_take_photo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                // The video set starts 200 ms after photoSet, and its three moves run strictly one
                // after another.
                videoSet.setStartDelay(200);
                videoSet.play(videoTranslationY);
                videoSet.play(videoTranslationYEnd0).after(videoTranslationY);
                videoSet.play(videoTranslationYEnd1).after(videoTranslationYEnd0);
                videoSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The video entry becomes visible 200 ms after the set's start callback,
                        // posted on the view's own handler.
                        tv_take_video.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_take_video.setVisibility(View.VISIBLE);
                            }
                        },
                                200L);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                // Both sets start here and run in parallel. The video set is offset only by its
                // start delay.
                photoSet.start();
                videoSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();

        // Replaces the close listener set in onViewCreated. In menu mode, the close button
        // therefore goes through this exit animation, and dismiss happens only when the animation
        // ends, not in onClick.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves both entries to translationY 400 in pixels, not dp, over 300 ms. They
                // start from wherever the entry animation left them.
                ValueAnimator photoTranslationBy = ObjectAnimator.ofFloat(tv_take_photo,
                        "translationY",
                        new float[]{400});
                photoTranslationBy.setDuration(300L);
                ValueAnimator videoTranslationBy = ObjectAnimator.ofFloat(tv_take_video,
                        "translationY",
                        new float[]{400});
                videoTranslationBy.setDuration(300L);

                AnimatorSet disappearanceSet = new AnimatorSet();
                // button_bg was hidden at the end of stage one, so it must be visible again before
                // it can shrink back to zero.
                bg.setVisibility(View.VISIBLE);
                ValueAnimator bgScaleX = ObjectAnimator.ofFloat(bg,
                        "scaleX",
                        new float[]{1.0F,
                                0.0F});
                bgScaleX.setDuration(300);

                ValueAnimator bgScaleY = ObjectAnimator.ofFloat(bg,
                        "scaleY",
                        new float[]{1.0F,
                                0.0F});
                bgScaleY.setDuration(300);

                ValueAnimator closeAlpha = ObjectAnimator.ofFloat(closeView,
                        "alpha",
                        new float[]{1.0F,
                                0.0F});
                closeAlpha.setDuration(100L);

                // All five animators start together. The set finishes after 300 ms, and the close
                // button has faded out by 100 ms.
                disappearanceSet.play(videoTranslationBy)
                        .with(photoTranslationBy)
                        .with(closeAlpha)
                        .with(bgScaleX)
                        .with(bgScaleY);

                disappearanceSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The dialog closes only after the exit animation has finished.
                        dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                disappearanceSet.start();
            }
        });
    }

    private void cancelUpload() {
        // Cancels the manager's upload task, then closes the dialog.
        LLUploadManager.getInstance().cancel();
        dismiss();
    }

    /**
     * Must be called before the dialog is shown in menu mode. The photo and video paths use this
     * activity without checking it.
     */
    public void setBaseActivity(SuperBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Optional. When it stays null, no select_topic_label extra is sent.
     */
    public void setTopicLabel(TopicLabel topicLabel) {
        this.topicLabel = topicLabel;
    }

    /**
     * Sent as the topic_type extra to both the camera and the video screens. It replaces the
     * default of 3.
     */
    public void setType(int type) {
        this.type = type;
    }
}
