/*
 * Replaces VideoView's prepared, completion and error listeners with its own in the constructor
 * and makes the public setters only store the caller's listeners. Each internal listener applies
 * this view's settings, reports a state to the controller, then calls the stored listener. start
 * and pause also report states, so the controller's play icon tracks calls made from anywhere.
 */
package cc.selsanix.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * A VideoView that can loop, play muted (setOvo: video only), fill its given size instead of
 * keeping the video's shape (setFullScreen), and drive an LLMediaController, to which it reports
 * its play states (-1 error, 2 prepared, 3 playing, 4 paused, 5 completed).
 */
public class LLVideoView extends VideoView {
    private boolean looping;
    private boolean fullScreen;
    private boolean videoOnly;
    private LLMediaController controller;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public LLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is used because the overridden setters below only store the caller's listener;
        // calling them here would not install anything.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The MediaPlayer only exists from here on, so looping and volume set earlier are
                // applied at prepare time.
                mp.setLooping(looping);
                // Volume 0 on both channels mutes the audio.
                if (videoOnly) mp.setVolume(0, 0);
                state(2);
                if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state(5);
                if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state(-1);
                // Returns true only when the caller's listener handles the error. Otherwise false
                // lets VideoView fall back to its own error handling.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
    }

    private void state(int state) {
        if (controller != null) controller.onPlayStateChanged(state);
    }

    /**
     * Only applied in onPrepared, so a change made after the video is prepared takes effect on the
     * next prepare.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * requestLayout makes onMeasure run again with the new mode.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        requestLayout();
    }

    public void setOvo(boolean videoOnly) {
        this.videoOnly = videoOnly;
    }

    public void setMediaController(LLMediaController controller) {
        this.controller = controller;
        // Links both ways: this view reports states to the controller, and the controller calls
        // back into this view for playback.
        controller.setPlayer(this);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    /**
     * State 3 is reported right after asking VideoView to start, before anything is known about
     * playback.
     */
    @Override
    public void start() {
        super.start();
        state(3);
    }

    @Override
    public void pause() {
        super.pause();
        state(4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch that ends on the video shows or hides the controller.
        if (controller != null && ev.getAction() == MotionEvent.ACTION_UP) controller.toggle();
        // With a controller, every event is consumed so the ACTION_DOWN is claimed and the
        // matching ACTION_UP arrives here.
        return controller != null || super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullScreen) {
            // getDefaultSize(0, spec) gives the spec size for EXACTLY and AT_MOST and 0 for
            // UNSPECIFIED, so the view fills what the parent offers and ignores the video's aspect
            // ratio.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
