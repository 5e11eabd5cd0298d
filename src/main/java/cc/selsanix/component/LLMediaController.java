/*
 * Builds its controls in code and drives the attached LLVideoView directly: the play button calls
 * start or pause, the seek bar calls seekTo, and a 500 ms loop reads position and duration back
 * into the bar and the time text. LLVideoView reports play states through onPlayStateChanged,
 * which refreshes the play icon and forwards the state to the listener. Full screen is only a flag
 * passed to the listener; the controller does not resize anything itself.
 */
package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.utils.AndroidUtilities;

import java.util.Locale;

/**
 * The bar over an LLVideoView: play/pause, a seek bar with the time, and a full-screen switch.
 * It shows for 3 s when asked (or on a tap on the video) and tells its listener when it shows or
 * hides, when the play state changes and when full screen is switched.
 */
public class LLMediaController extends LinearLayout {
    private static final int SHOW_MS = 3000;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView timeText;
    private final TextView fullScreenButton;
    private LLVideoView player;
    private LLMediaControllerStatusChangedListener listener;
    private boolean fullScreen;
    /**
     * Posted by show with a SHOW_MS delay and removed while the seek bar is being dragged.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Reschedules itself every 500 ms only while visible, so it stops after hide. show posts it
     * only on a hidden-to-visible change, so two loops never run at once.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.getDuration() > 0) {
                // Per mille of the duration: 45000 ms of 180000 gives 1000*45000/180000 = 250. The
                // 1000L keeps 1000*position from overflowing int on long videos, and the duration
                // > 0 check avoids dividing by zero before the video is prepared.
                seekBar.setProgress((int) (1000L * player.getCurrentPosition() / player.getDuration()));
                timeText.setText(format(player.getCurrentPosition()) + "/" + format(player.getDuration()));
            }
            if (getVisibility() == VISIBLE) postDelayed(this, 500);
        }
    };

    public LLMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x88000000);
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton);
        seekBar = new SeekBar(context);
        // A range of 1000 gives progress in tenths of a percent, matching the per mille math in
        // progressRunnable and the seek listener.
        seekBar.setMax(1000);
        // Weight 1 with zero width lets the seek bar take whatever width the other controls leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeText = new TextView(context);
        timeText.setTextColor(0xffffffff);
        addView(timeText);
        fullScreenButton = new TextView(context);
        fullScreenButton.setTextColor(0xffffffff);
        int padding = AndroidUtilities.dp(8);
        fullScreenButton.setPadding(padding, padding, padding, padding);
        addView(fullScreenButton);
        // Starts out offering full screen, matching fullScreen being false.
        showFullScreenIcon(true);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                if (player.isPlaying()) player.pause();
                else player.start();
                // The icon is refreshed right away, and show restarts the hide timer so the bar
                // stays up after the tap.
                updatePausePlay();
                show();
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label then offers the opposite action, and the listener gets the new state
                // and must resize the video itself.
                fullScreen = !fullScreen;
                showFullScreenIcon(!fullScreen);
                if (listener != null) listener.onFullScreenControllerStateChanged(fullScreen);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser skips the setProgress calls made by progressRunnable, so only a drag
                // seeks. The long cast keeps duration*progress from overflowing.
                if (fromUser && player != null) player.seekTo((int) ((long) player.getDuration() * progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Holding the hide timer stops the bar from vanishing mid-drag;
                // onStopTrackingTouch restarts it through show.
                removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                show();
            }
        });
        // Hidden until the first show, so the first show counts as a hidden-to-visible change.
        setVisibility(GONE);
    }

    /**
     * Example: 125000 ms gives 125 s, which formats as "02:05". Minutes are not capped, so 3700 s
     * gives "61:40".
     */
    private static String format(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Package-private; LLVideoView.setMediaController calls it to link the two.
     */
    void setPlayer(LLVideoView player) {
        this.player = player;
    }

    /**
     * Called by LLVideoView; the icon is updated before the listener hears of the state.
     */
    void onPlayStateChanged(int state) {
        updatePausePlay();
        if (listener != null) listener.onPlayStateChanged(state);
    }

    public void setLLMediaControllerVisibilityChangedListener(LLMediaControllerStatusChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Every call restarts the SHOW_MS timer. The progress loop and the listener's visibility
     * callback start only when the bar was hidden, so repeated calls do not notify twice.
     */
    public void show() {
        boolean wasShown = getVisibility() == VISIBLE;
        setVisibility(VISIBLE);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_MS);
        if (!wasShown) {
            post(progressRunnable);
            if (listener != null) listener.onVisibilityChanged(true);
        }
    }

    private void hide() {
        // Returning early when already hidden keeps the timer and toggle from sending a second
        // hide notice.
        if (getVisibility() != VISIBLE) return;
        setVisibility(GONE);
        if (listener != null) listener.onVisibilityChanged(false);
    }

    /**
     * Called by LLVideoView when a touch on the video ends.
     */
    void toggle() {
        if (getVisibility() == VISIBLE) hide();
        else show();
    }

    public void updatePausePlay() {
        playButton.setImageResource(player != null && player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * true: the switch offers full screen; false: it offers to leave it.
     */
    public void showFullScreenIcon(boolean toFullScreen) {
        fullScreenButton.setText(toFullScreen ? R.string.full_screen : R.string.exit_full_screen);
    }

    /**
     * Lets outside code flip full screen through the same click path, so the flag, label and
     * listener stay in step.
     */
    public void performFullScreenControllerClick() {
        fullScreenButton.performClick();
    }

    public interface LLMediaControllerStatusChangedListener {
        void onVisibilityChanged(boolean isShowing);

        /** -1 error, 2 prepared, 3 playing, 4 paused, 5 completed. */
        void onPlayStateChanged(int state);

        void onFullScreenControllerStateChanged(boolean isFullScreen);
    }
}
