/*
 * Offers gallery, camera and cancel rows, reports the choice through SelectHeadPicDialogListener
 * and then closes. Optional enter and exit view animations are set by resource id before showing:
 * onStart plays the enter animation on the content view, and dismiss is overridden so the exit
 * animation runs first and the real dismissal happens in its end callback. An id of 0 means no
 * animation for that direction.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cc.selsanix.R;

/**
 * Asks whether a new head picture comes from the camera or the gallery and reports OPEN_CAMERA
 * (0) or OPEN_GALLERY (1).
 */
public class SelectHeadPicDialog extends DialogFragment implements View.OnClickListener {

    public static final int OPEN_CAMERA = 0;
    public static final int OPEN_GALLERY = 1;

    private SelectHeadPicDialogListener selectHeadPicDialogListener;
    /**
     * 0 means close at once without an animation.
     */
    private int enterAnim;
    private int exitAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);

    }

    public interface SelectHeadPicDialogListener {
        void OnSelectModer(int model);
    }

    public void setSelectHeadPicDialogListener(
            SelectHeadPicDialogListener selectHeadPicDialogListener) {
        this.selectHeadPicDialogListener = selectHeadPicDialogListener;
    }

    /**
     * The view animation (R.anim) the sheet comes in with.
     */
    public void setEnterTransition(int anim) {
        enterAnim = anim;
    }

    /**
     * The view animation (R.anim) the sheet leaves with before it closes.
     */
    public void setExitTransition(int anim) {
        exitAnim = anim;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment is started, so the enter animation plays again when
        // the dialog comes back to the foreground.
        if (enterAnim != 0 && getView() != null) {
            getView().startAnimation(AnimationUtils.loadAnimation(getContext(), enterAnim));
        }
    }

    @Override
    public void dismiss() {
        // Without an exit animation or a content view there is nothing to animate, so the dialog
        // closes at once.
        if (exitAnim == 0 || getView() == null) {
            super.dismiss();
            return;
        }
        // The dialog stays open while the exit animation runs; the actual dismissal waits for
        // onAnimationEnd.
        Animation animation = AnimationUtils.loadAnimation(getContext(), exitAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Calls DialogFragment's dismiss rather than this override, so the exit animation
                // does not start again.
                SelectHeadPicDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        getView().startAnimation(animation);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.activity_select_head_pic, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.text_gallery).setOnClickListener(this);
        view.findViewById(R.id.text_camera).setOnClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel has no case, so the listener is called with -1 for it and should treat that as no
        // choice.
        int model = -1;
        switch (v.getId()) {
            case R.id.text_gallery:
                model = OPEN_GALLERY;
                break;
            case R.id.text_camera:
                model = OPEN_CAMERA;
                break;
        }

        if (selectHeadPicDialogListener != null) {
            selectHeadPicDialogListener.OnSelectModer(model);
        }

        // Goes through the overridden dismiss, so the exit animation plays after the listener is
        // called.
        if (getDialog() != null && getDialog().isShowing() && this.isResumed()) {
            this.dismiss();
        }

    }

}
