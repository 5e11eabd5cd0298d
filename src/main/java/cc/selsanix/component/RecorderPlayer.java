/*
 * Compound view that plays a recorded voice file with a MediaPlayer and shows a time text and an
 * icon that steps through three frames every 500 ms during playback. start() creates the player on
 * first use, begins playback and posts the frame timer. updateImg() reposts itself while isRun is
 * true, and stop() clears isRun and shows the last frame. onCompletion() resets the player and
 * calls stop(), and detaching from the window releases the player. start() does nothing until
 * setVoiceFile() has been given a file that exists.
 */
package cc.selsanix.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.R;

import java.io.File;

public class RecorderPlayer extends LinearLayout implements MediaPlayer.OnCompletionListener {
    private TextView mRecordTime;
    private ImageView mRecorderIcon;
    private boolean isRun=false;
    private File voiceFile;
    /**
     * Three drawable frames, filled in init(); index points at the next frame to show.
     */
    private int[] ids=null;
    private int index=0;
    private MediaPlayer player=null;
    private boolean isPlayer=false;
    public RecorderPlayer(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RecorderPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecorderPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        ids=new int[]{R.mipmap.animate_voice_01,R.mipmap.animate_voice_02,R.mipmap.animate_voice_03};

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RecorderPlayer, defStyle, 0);
        LayoutInflater.from(context).inflate(R.layout.recorder_play, this);
        mRecordTime = (TextView) findViewById(R.id.time);
        mRecorderIcon = (ImageView) findViewById(R.id.icon);
        // The initial text comes from the first attribute of the RecorderPlayer styleable.
        mRecordTime.setText(a.getString(0));
    }

    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateImg();
        }
    };

    final void updateImg(){
        // Wraps after the third frame: with index 3 the frame shown is ids[0], so a running
        // animation shows frames 0, 1, 2, 0 and so on.
        if(index>=ids.length) index=0;
        mRecorderIcon.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),ids[index]));
        index++;
        // The chain of 500 ms ticks continues only while isRun is true.
        if(isRun)  postDelayed(mUpdateMicStatusTimer, 500);
    }

    public File getVoiceFile() {
        return voiceFile;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // stop() resets only while isPlaying() is true, which no longer holds after completion, so
        // this reset returns the player to the idle state that setDataSource() in the next start()
        // needs.
        player.reset();
        stop();
        isPlayer=false;
    }

    public void setRecorderIconVisibility(int visibility) {
        mRecorderIcon.setVisibility(visibility);
    }

    public void setText(String text){
        mRecordTime.setText(text);
    }
    public void setVoiceFile(File voiceFile) {
        this.voiceFile = voiceFile;
    }

    public void start(){
        if(voiceFile!=null && voiceFile.exists()){
            try {
                if(player==null){
                    player=new MediaPlayer();
                    player.setOnCompletionListener(this);
                }
                isRun=true;
                player.setDataSource(voiceFile.getPath());
                player.prepare();
                player.start();
                postDelayed(mUpdateMicStatusTimer, 500);
            }catch (Exception e){
                Log.e("RecorderPlayer","start",e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is made again by the next start().
        stop();
        if(player!=null){
            player.release();
            player=null;
        }
    }

    public void stop(){
        if(player!=null && player.isPlaying()){
            player.stop();
            player.reset();
        }
        isRun=false;
        // Index 2 shows the last frame as the idle picture; a later start() begins its cycle from
        // that frame and then wraps to 0.
        index=2;
        mRecorderIcon.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),ids[index]));
    }
}
