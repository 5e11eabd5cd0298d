/*
 * Plays one video in a VideoView with standard media controls. Orientation is fixed first, and
 * playback resumes from a saved position when the activity is recreated.
 */
package cc.selsanix.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import cc.selsanix.R;

/**
 * Full-screen player for "video_path", starting at "now_duration" (ms); "player_mode" "V" plays
 * in portrait, "H" in landscape.
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value but "V", a missing value included, gives landscape; the orientation is set
        // before the layout is inflated.
        setRequestedOrientation("V".equals(getIntent().getStringExtra("player_mode"))
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_path")));
        // A saved position takes priority over "now_duration", so recreation resumes where
        // playback was. With neither, playback starts at 0.
        videoView.seekTo(savedInstanceState != null ? savedInstanceState.getInt("position")
                : getIntent().getIntExtra("now_duration", 0));
        videoView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current position in ms under "position", the key onCreate reads back.
        outState.putInt("position", ((VideoView) findViewById(R.id.video_view)).getCurrentPosition());
    }
}
