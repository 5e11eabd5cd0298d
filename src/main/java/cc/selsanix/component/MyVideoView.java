/*
 * Wraps a video view and a media controller inflated from one layout and forwards playback calls
 * and listeners to them. setVideoPath attaches the controller and makes the video visible, so it
 * comes before start; stopPlayback hides the video again. After playback stops, the controller's
 * pause/play control is refreshed with updatePausePlay.
 */
package cc.selsanix.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cc.selsanix.R;

public class MyVideoView extends RelativeLayout {
	private LLVideoView videoView;
	private LLMediaController media_controller;
	public MyVideoView(Context context) {
		this(context, null);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.my_video_player, this);

		videoView = (LLVideoView) findViewById(R.id.my_play);
		media_controller = (LLMediaController) findViewById(R.id.media_controller);
	}

	public void setLLMediaControllerVisibilityChangedListener(LLMediaController.LLMediaControllerStatusChangedListener listener){
		media_controller.setLLMediaControllerVisibilityChangedListener(listener);
	}
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		videoView.setOnCompletionListener(listener);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		videoView.setOnPreparedListener(listener);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		videoView.setOnErrorListener(listener);
	}

	/**
	 * The cast holds because children inflated into this RelativeLayout carry RelativeLayout
	 * params; values are pixels or MATCH_PARENT/WRAP_CONTENT.
	 */
	public void updateVideoViewWidthHeight(int width, int height) {
		LayoutParams lp = (LayoutParams) videoView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		videoView.setLayoutParams(lp);
	}

	public void setVideoPath(String path) {
		videoView.setVisibility(View.VISIBLE);
		videoView.setMediaController(media_controller);
		videoView.setVideoPath(path);
	}
	
	//开始播放 
	public void start() {
		videoView.start();
		// The controller is shown as soon as playback starts.
		media_controller.show();
	}
	/**
	 * Only refreshes the controller's pause/play control; playback itself is untouched.
	 */
	public void playCompletion(){
		media_controller.updatePausePlay();
	}
	
	public void stopPlayback() {
		// Hidden before stopping; setVideoPath makes it visible again.
		videoView.setVisibility(View.GONE);
		videoView.stopPlayback();
		media_controller.updatePausePlay();
	}

	//跳转视频某个播放时间 单位毫秒
	public void seekTo(int msec) {
		videoView.seekTo(msec);
	}
	
	//视频是否正在播放
	public boolean isPlaying(){
		return videoView.isPlaying();
	}
	//得到视频的当前播放时间 
	public int getCurrentPosition(){
		return videoView.getCurrentPosition();
	}
	
	//得到视频的总时间
	public int getDuration(){
		return videoView.getDuration();
	}

	public void showFullScreenIcon (boolean toFullScreen){
		media_controller.showFullScreenIcon(toFullScreen);
	}
	
	public void performFullScreenControllerClick(){
		media_controller.performFullScreenControllerClick();
	}
}
