package cc.selsanix.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.tencent.TIMSoundElem;

import java.io.File;

/**
 * Plays one sound at a time (a file or a URL) and records voice messages (at most 60 s, AAC).
 */
public class SoundManager {
    private static final int MAX_RECORD_MS = 60000;
    private static final SoundManager instance = new SoundManager();
    private MediaPlayer player;
    private MediaPlayerListener playerListener;
    private String playingUuid;
    private MediaRecorder recorder;
    private MediaRecorderListener recorderListener;
    private File recordFile;
    private long recordStart;

    public static SoundManager getInstance() {
        return instance;
    }

    /**
     * Bubble width in pixels for a voice of that many seconds: longer voices get wider bubbles,
     * up to 200 dp.
     */
    public static int getVoiceWidth(int seconds) {
        return AndroidUtilities.dp(Math.min(200, 60 + seconds * 4));
    }

    /**
     * Stops what plays and plays path; the listener hears the start, the end (or stop) and errors.
     */
    public void play(String path, final MediaPlayerListener listener) {
        stop();
        playerListener = listener;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                p.start();
                listener.onSoundPlayStart();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                stop();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                fail();
                return true;
            }
        });
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (Exception e) {
            fail();
        }
    }

    /**
     * Plays a voice message; getPlayingUuid tells its uuid until it stops.
     */
    public void play(TIMSoundElem sound, MediaPlayerListener listener) {
        play(sound.getPath(), listener);
        if (player != null) playingUuid = sound.getUuid();
    }

    public String getPlayingUuid() {
        return playingUuid;
    }

    private void fail() {
        MediaPlayerListener listener = playerListener;
        release();
        if (listener != null) listener.onSoundPlayError();
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        playerListener = null;
        playingUuid = null;
    }

    /**
     * Stops the playing sound, if any, and tells its listener.
     */
    public void stop() {
        MediaPlayerListener listener = playerListener;
        release();
        if (listener != null) listener.onSoundPlayStop();
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    /**
     * Goes on after pause.
     */
    public void start() {
        if (player != null) player.start();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    /**
     * Starts recording to a new file in the cache folder; it stops by itself after 60 s.
     */
    public void startRecord(MediaRecorderListener listener) {
        stop();
        stopRecord(true);
        recorderListener = listener;
        recordFile = AndroidUtilities.getCacheFile("voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getPath());
            recorder.setMaxDuration(MAX_RECORD_MS);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) stopRecord(false);
                }
            });
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
            listener.onSoundRecordStart();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            recorderListener = null;
            listener.onSoundRecordError(0);
        }
    }

    /**
     * Ends the recording: the listener gets the file and its length in seconds, or, when cancel
     * is set, the file is dropped.
     */
    public void stopRecord(boolean cancel) {
        if (recorder == null) return;
        MediaRecorderListener listener = recorderListener;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        recorderListener = null;
        long seconds = Math.max(1, (System.currentTimeMillis() - recordStart + 500) / 1000);
        if (cancel || !ok) {
            recordFile.delete();
            if (cancel) listener.onSoundRecordCancel();
            else listener.onSoundRecordError(1);
        } else {
            listener.onSoundRecordStop(recordFile, seconds);
        }
    }

    public interface MediaPlayerListener {
        void onSoundPlayStart();

        void onSoundPlayStop();

        void onSoundPlayError();
    }

    public interface MediaRecorderListener {
        void onSoundRecordStart();

        void onSoundRecordStop(File file, long duration);

        void onSoundRecordCancel();

        void onSoundRecordError(int code);
    }
}
