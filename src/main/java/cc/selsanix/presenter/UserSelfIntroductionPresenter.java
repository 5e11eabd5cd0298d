/*
 * Runs a record-then-play cycle for a short voice clip as a small state machine over status.
 * toggleRecord advances the state: actions that start something set the next state at once, while
 * stop requests wait for SoundManager callbacks to return to recorded. loadAudio reuses a cached
 * file or downloads one, then jumps to the recorded state and toggles straight into playback.
 * getDurationText formats the playback position against the recorded length for display.
 */
package cc.selsanix.presenter;

import cc.selsanix.activity.UserSelfIntroductionActivity;
import cc.selsanix.download.DownloadFile;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.SoundManager;

import java.io.File;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UserSelfIntroductionPresenter implements LifecycleCallbacks, SoundManager.MediaPlayerListener, SoundManager.MediaRecorderListener {

    private UserSelfIntroductionActivity activity;
    // 0: idle, 1: recording, 2: recorded, 3: playing
    private int status = 0;
    /**
     * Recorded or downloaded audio file; it must be non-null whenever status is 2, because
     * playback reads its path.
     */
    private File file;
    /**
     * Clip length in seconds, judging by how getDurationText formats it; it is set by the recorder
     * callback or by setDuration.
     */
    private long duration;
    private View view;
    private SoundManager soundManager;

    public UserSelfIntroductionPresenter(UserSelfIntroductionActivity activity) {
        this.activity = activity;
        // SoundManager is a shared singleton, and this presenter passes itself as the listener on
        // each start call.
        soundManager = SoundManager.getInstance();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setView(View v) {
        this.view = v;
    }

    public void toggleRecord() {
        advanceState();
    }

    /**
     * Each toggle moves one step. On stop, status is not changed here. onSoundRecordStop moves
     * recording to recorded, and onSoundPlayStop moves playing back to recorded.
     */
    private void advanceState() {
        switch (status) {
            case 0:
                soundManager.startRecord(this);
                activity.showRecording();
                status = 1;
                break;
            case 1:
                soundManager.stopRecord(false);
                break;
            case 2:
                soundManager.play(file.getPath(), this);
                activity.showPlaying();
                status = 3;
                break;
            case 3:
                soundManager.stop();
                break;
            default:
                break;
        }
    }

    public void reset() {
        // status is cleared before stop is called, so if stopping fires onSoundPlayStop, that
        // callback sees 0 and does not move back to recorded.
        status = 0;
        file = null;
        soundManager.stop();
        activity.showIdle();
    }

    @Override
    public void onSoundRecordStart() {

    }

    @Override
    public void onSoundRecordStop(File file, long duration) {
        // The recorder's file and length are kept and the state becomes recorded, so the next
        // toggle plays this clip.
        this.file = file;
        this.duration = duration;
        status = 2;
        activity.showRecorded(duration, this.file);
    }

    @Override
    public void onSoundRecordCancel() {

    }

    @Override
    public void onSoundRecordError(int code) {
        // The error shows a toast and stops the sound manager, but status is not changed here.
        activity.showToast("播放文件失败");
        soundManager.stop();
    }

    @Override
    public void onSoundPlayStart() {

    }

    @Override
    public void onSoundPlayStop() {
        // The callback acts only while playing, so a stop that reset triggers leaves the idle
        // state alone.
        if (3 == status) {
            activity.showPlayStopped();
            status = 2;
        }
    }

    @Override
    public void onSoundPlayError() {

    }

    public boolean isPlaying() {
        return status == 3;
    }

    public String getDurationText() {
        // The position in milliseconds becomes whole seconds plus one, e.g. 2500 ms gives 3, so
        // display starts at 1 rather than 0.
        int playDuration = soundManager.getCurrentPosition() / 1000 + 1;
        String total;
        // The total is capped at "1:00" for 60 seconds or more; e.g. 7 gives "00:07" and 42 gives
        // "00:42".
        if (duration >= 60) {
            total = "1:00";
        } else {
            total = "00:" + (duration < 10 ? "0" + duration : "" + duration);
        }

        String current;
        // e.g. 3 gives "00:03", 25 gives "00:25", and 60 or more gives "01:00", so the full text
        // might read "00:03/00:07".
        if (playDuration < 10) {
            current = "00:0" + playDuration;
        } else if (playDuration >= 10 && playDuration < 60) {
            current = "00:" + playDuration;
        } else {
            current = "01:00";
        }

        return current + "/" + total;
    }

    public void setStatus(int status) {

        this.status = status;
    }

    public void loadAudio(String url) {
        // The cache file is named after the URL's last path segment, e.g. ".../a/voice.amr" gives
        // "voice.amr"; a URL with no slash uses the whole string, since lastIndexOf returns -1.
        file = AndroidUtilities.getCacheFile(url.substring(url.lastIndexOf("/") + 1, url.length()));
        if (file.exists()) {
            // Forcing status 2 before toggling makes advanceState start playback immediately.
            status = 2;
            toggleRecord();
        } else {

            DownloadFile call = new DownloadFile();
            // Results arrive on the Android main thread, where the activity's UI methods are
            // called from the callbacks.
            call.downloadFile(url, file.getPath(), AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onNext(Object filename) {
                    // The emitted value is cast to String, but playback uses the file assigned
                    // above, not this name.
                    onDownloadDone((String) filename);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed download is printed and shown to the user, and status stays as it was.
                    System.out.println(e.getMessage());
                    activity.showToast("播放文件失败");
                }

                public void onDownloadDone(String filename) {
                    status = 2;
                    toggleRecord();
                }
            });
        }
    }

    public void setFile(File file) {
        this.file = file;
    }

    public interface View {

    }

}
