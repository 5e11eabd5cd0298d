/*
 * Shows one topic's media: a cover or picture loaded with Glide, a play button, a video view and a
 * thin progress bar. setMediaInfo binds a topic and sizes the container, and play prepares or
 * resumes the video. The MediaPlayer and controller callbacks then move play_state and switch
 * which child is visible. A shared OnCurrentPlayingMediaContainerChangedListener tracks the one
 * container playing, so starting one stops the previous. Child views are found in onFinishInflate,
 * so inflation must come before setMediaInfo, and a topic must be bound before play or
 * setMediaContainerLayoutParams.
 */
package cc.selsanix.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cc.selsanix.R;
import cc.selsanix.activity.base.SuperBaseActivity;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicFile;
import cc.selsanix.presenter.StatisticsPresenter;
import cc.selsanix.utils.AndroidUtilities;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class MediaContainer extends RelativeLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, LLMediaController.LLMediaControllerStatusChangedListener {
    /**
     * Only IDLE, ERROR and PLAYBACK_COMPLETED count as idle; values from the controller are stored
     * as they are, so it must use the same numbering.
     */
    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Bound topic; the Glide callback compares against it to drop images that arrive after another
     * topic was bound or this one was cleared.
     */
    private Topic topic;
    private OnFullScreenChangedListener onFullScreenChangedListener;
    private OnCurrentPlayingMediaContainerChangedListener onCurrentPlayingMediaContainerChangedListener;
    private MyVideoView video_view;
    private ImageView play_button, topic_image;
    private ProgressBar topic_image_loading_progress, lite_media_progress;
    private boolean fullscreen, landscape;
    private int play_state;
    /**
     * Polls the video position and reschedules itself every 500 ms regardless of state, so it runs
     * until cancelled in stop or onPlayStateChanged, writing progress only while playing.
     */
    private Runnable updateLiteProgress = new Runnable() {
        @Override
        public void run() {
            if (play_state == STATE_PLAYING) {
                lite_media_progress.setProgress(video_view.getCurrentPosition());
            }
            AndroidUtilities.runOnUIThread(this, 500);
        }
    };

    public MediaContainer(Context context) {
        super(context);
    }

    public MediaContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        video_view = (MyVideoView) findViewById(R.id.video_view);
        play_button = (ImageView) findViewById(R.id.play_button);
        topic_image = (ImageView) findViewById(R.id.topic_image);
        topic_image_loading_progress = (ProgressBar) findViewById(R.id.topic_image_loading_progress);
        lite_media_progress = (ProgressBar) findViewById(R.id.lite_media_progress);
    }

    public void setMediaInfo(final Topic topic, final SuperBaseActivity activity) {
        this.topic = topic;
        setMediaContainerLayoutParams(false);
        // show_type 1 is a picture that opens ImageDialog when tapped and has no play button; any
        // other value shows the play button.
        if (topic.getShow_type() == 1) {
            play_button.setVisibility(GONE);
            topic_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageDialog.getInstance(topic.getFile().getImage_url(), 0, 0).show(activity.getSupportFragmentManager(), ImageDialog.TAG);
                }
            });
        } else {
            topic_image.setOnClickListener(null);
            play_button.setVisibility(VISIBLE);
        }
        // The cover stays hidden, with the spinner visible, until Glide delivers the image.
        topic_image.setVisibility(GONE);
        play_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        video_view.setVisibility(GONE);
        topic_image_loading_progress.setVisibility(VISIBLE);
        Glide.with(getContext()).load(topic.getShow_type() == 1 ? topic.getFile().getImage_url() : topic.getFile().getCover_url())
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The target is created per call, so a load for an earlier topic can
                        // finish after the container was rebound; such results are dropped.
                        if (MediaContainer.this.topic != topic) {
                            return;
                        }
                        topic_image.setImageDrawable(glideDrawable);
                        // The cover is only shown while idle, so a late image does not hide a
                        // video that is preparing or playing.
                        if(isMediaIdle()) {
                            topic_image.setVisibility(VISIBLE);
                        }
                        topic_image_loading_progress.setVisibility(GONE);
                    }
                });
    }

    /**
     * Sizes from the file's pixel dimensions and records landscape for the full-screen listener;
     * needs non-null layout params from the parent.
     */
    public void setMediaContainerLayoutParams(boolean fullscreen) {
        TopicFile file = topic.getFile();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Unknown or square dimensions give a displayWidth square without a full-screen icon.
        if (file.getFile_width() == 0 || file.getFile_height() == 0 || file.getFile_width() == file.getFile_height()) {
            video_view.showFullScreenIcon(false);
            layoutParams.width = AndroidUtilities.displayWidth;
            layoutParams.height = AndroidUtilities.displayWidth;
            landscape = false;
        } else if (file.getFile_width() > file.getFile_height()) {
            video_view.showFullScreenIcon(true);
            if (fullscreen) {
                layoutParams.width = AndroidUtilities.displayHeight;
                layoutParams.height = AndroidUtilities.displayWidth;
            } else {
                layoutParams.width = AndroidUtilities.displayWidth;
                // Integer math: a 1920x1080 file on a 1080-wide display gives 1080*1080/1920 =
                // 607.
                layoutParams.height = layoutParams.width * file.getFile_height() / file.getFile_width();
            }
            landscape = true;
        } else {
            video_view.showFullScreenIcon(true);
            if (fullscreen) {
                layoutParams.width = AndroidUtilities.displayWidth;
                layoutParams.height = AndroidUtilities.displayHeight;
            } else {
                int width = AndroidUtilities.displayWidth;
                // Portrait height is capped at 1.2 times the display width: a 1080x1920 file on a
                // 1080-wide display gives 1920, capped to 1296. Width -1 is MATCH_PARENT.
                int height = (int) ((float) file.getFile_height() / file.getFile_width() * width);
                int max = (int) (AndroidUtilities.displayWidth * 1.2f);
                layoutParams.width = -1;
                layoutParams.height = Math.min(height, max);
            }
            landscape = false;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Nulling the topic makes any pending Glide result for it be discarded; setMediaInfo must run
     * again before play.
     */
    public void clearMediaInfo() {
        stop();
        topic = null;
        play_button.setOnClickListener(null);
        Glide.clear(topic_image);
    }

    public Topic getTopic() {
        return topic;
    }

    /**
     * Takes the shared slot first, stopping any other container. A paused video resumes without a
     * new statistics report. An idle video topic reports an event, wires callbacks and sets the
     * path, and playback only starts in onPrepared. A picture topic just loses its play button.
     */
    public void play() {
        if (onCurrentPlayingMediaContainerChangedListener != null) {
            if (onCurrentPlayingMediaContainerChangedListener.getCurrentPlayingMediaContainer() != null && onCurrentPlayingMediaContainerChangedListener.getCurrentPlayingMediaContainer() != this) {
                onCurrentPlayingMediaContainerChangedListener.getCurrentPlayingMediaContainer().stop();
            }
            onCurrentPlayingMediaContainerChangedListener.onCurrentPlayingMediaContainerChanged(this);
        }
        if (play_state == STATE_PAUSED) {
            video_view.start();
            play_state = STATE_PLAYING;
        } else if (isMediaIdle() && topic.getShow_type() == 2) {
            StatisticsPresenter.reportTopicEvent(topic.getId());
            video_view.setVisibility(VISIBLE);
            video_view.setLLMediaControllerVisibilityChangedListener(this);
            video_view.setOnCompletionListener(this);
            video_view.setOnPreparedListener(this);
            video_view.setOnErrorListener(this);
            video_view.setVideoPath(topic.getFile().getVideo_url());
            play_state = STATE_PREPARING;
            topic_image_loading_progress.setVisibility(VISIBLE);
        }
        play_button.setVisibility(GONE);
    }

    public void stop() {
        // Resets the UI only when something was started; polling is cancelled first so it cannot
        // write progress after the reset.
        if (!isMediaIdle()) {
            AndroidUtilities.cancelRunOnUIThread(updateLiteProgress);
            lite_media_progress.setProgress(0);
            lite_media_progress.setVisibility(GONE);
            if (video_view.isPlaying() || video_view.getVisibility() == VISIBLE) {
                video_view.setVisibility(GONE);
                video_view.stopPlayback();
            }
            play_button.setVisibility(VISIBLE);
            topic_image.setVisibility(VISIBLE);
            play_state = STATE_IDLE;
        }
        // Notified even when already idle, so a container still registered as current is always released.
        if (onCurrentPlayingMediaContainerChangedListener != null && onCurrentPlayingMediaContainerChangedListener.getCurrentPlayingMediaContainer() == this) {
            onCurrentPlayingMediaContainerChangedListener.onCurrentPlayingMediaContainerChanged(null);
        }
    }

    public boolean isFullScreen() {
        return fullscreen;
    }

    public int getCurrentPosition() {
        return video_view.getCurrentPosition();
    }

    public void setOnFullScreenChangedListener(OnFullScreenChangedListener onFullScreenChangedListener) {
        this.onFullScreenChangedListener = onFullScreenChangedListener;
    }

    public void setOnCurrentPlayingMediaContainerChangedListener(OnCurrentPlayingMediaContainerChangedListener onCurrentPlayingMediaContainerChangedListener) {
        this.onCurrentPlayingMediaContainerChangedListener = onCurrentPlayingMediaContainerChangedListener;
    }

    public void performFullScreenControllerClick() {
        video_view.performFullScreenControllerClick();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // stop runs first because it only acts when not idle; setting COMPLETED before it would
        // skip the reset. COMPLETED still counts as idle, so the next play prepares again.
        stop();
        play_state = STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returns to the idle UI with the play button shown, and an idle state makes the next play
        // prepare from scratch.
        stop();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        topic_image.setVisibility(GONE);
        topic_image_loading_progress.setVisibility(GONE);
        video_view.start();
        play_state = STATE_PLAYING;
        lite_media_progress.setProgress(0);
        // The max is the duration in the same units as getCurrentPosition, so the polling runnable
        // passes positions straight through.
        lite_media_progress.setMax(video_view.getDuration());
    }

    @Override
    public void onVisibilityChanged(boolean isVisibility) {
        // The thin bar only shows while the full controller is hidden; hiding the controller
        // restarts polling.
        if (isVisibility) {
            lite_media_progress.setVisibility(GONE);
        } else {
            lite_media_progress.setVisibility(VISIBLE);
            AndroidUtilities.runOnUIThread(updateLiteProgress);
        }
    }

    @Override
    public void onPlayStateChanged(int play_state) {
        this.play_state = play_state;
        // Cancelling before rescheduling keeps this call from stacking a second polling chain.
        AndroidUtilities.cancelRunOnUIThread(updateLiteProgress);
        if (play_state == STATE_PLAYING) {
            AndroidUtilities.runOnUIThread(updateLiteProgress);
        } else {
            lite_media_progress.setVisibility(GONE);
        }
    }

    @Override
    public void onFullScreenControllerStateChanged(boolean isFullScreen) {
        // The listener runs before fullscreen is updated, so isFullScreen() still gives the old
        // value inside the callback; landscape comes from the last sizing.
        if(onFullScreenChangedListener != null) {
            onFullScreenChangedListener.onFullScreenChanged(isFullScreen, landscape);
        }
        fullscreen = isFullScreen;
    }

    private boolean isMediaIdle() {
        return play_state == STATE_IDLE || play_state == STATE_ERROR || play_state == STATE_PLAYBACK_COMPLETED;
    }

    public interface OnFullScreenChangedListener {
        void onFullScreenChanged(boolean isFullScreen, boolean isLandscape);
    }

    /**
     * Owner of the single current-playing slot: play sets it to this container and stop clears it
     * with null.
     */
    public interface OnCurrentPlayingMediaContainerChangedListener {
        MediaContainer getCurrentPlayingMediaContainer();
        void onCurrentPlayingMediaContainerChanged(MediaContainer mediaContainer);
    }
}
