/*
 * Adds session statistics on top of the base audio engine and reports them through an extended
 * event handler. Joining a channel creates a SessionStats object and a per-uid buffer of raw
 * samples, where uid 0 is the local side. Native events are decoded, forwarded to the handler and
 * buffered under their uid. After the first join success, a timer fires every 5 seconds and folds
 * each uid's buffered samples into averaged entries appended to the session stats. Synchronized
 * methods serialize the timer thread with the threads that add samples and refresh stats.
 */
package io.galtalio.voiceengine.xm;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Debug;

import io.galtalio.media.video.AgoraCameraAccessException;
import io.galtalio.voiceengine.AgoraAudio;
import io.galtalio.voiceengine.IAudioEventHandler;
import io.galtalio.voiceengine.MediaNativeReq;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class AgoraAudioXM extends AgoraAudio {
	/**
	 * Holds the same object passed to the superclass, typed so the extended callbacks can be
	 * called; onEvent does nothing at all while this is null.
	 */
	private IAudioEventHandlerXM mHandler = null;									// audio event handler
	private Timer mStatsTimer = null;													// statistical timer
	/**
	 * Created on each join and set to null on release; every update path checks for null, so
	 * samples arriving outside a session are dropped.
	 */
	private IAudioEventHandlerXM.SessionStats mVoipStats = null;				// voip statistics
	/**
	 * Raw samples keyed by peer uid, with 0 meaning local, gathered between timer ticks; null
	 * before a join and after a leave.
	 */
	private AbstractMap<Integer, TempMediaStats> mMediaStatsMap = null;			// temporary statistics
	
	// session information
	private class VideoResolution {
		/**
		 * Width and height are narrowed to short here, so values above 32767 would wrap.
		 */
		public VideoResolution(int width, int height) {
			this.width = (short)width;
			this.height = (short)height;
		}
		
		public short width;
		public short height;
	}
	
	private class MediaQuality {
		public MediaQuality(short delay, short lost) {
			this.delay = delay;
			this.lost = lost;
		}
		
		public short delay;
		public short lost;
	}
	
	private class VideoFrameRate {
		public VideoFrameRate(int frames, int bytes) {
			this.frames = frames;
			this.bytes = bytes;
		}
		
		public int frames;
		public int bytes;
	}
	
	/**
	 * Samples for one uid since the last tick; the timer clears the lists after averaging but
	 * keeps videoResolution, so later ticks still report it.
	 */
	private class TempMediaStats {
		public VideoResolution videoResolution;										// video resolution
		public List<MediaQuality> audioQualityList 
			= new ArrayList<MediaQuality>();												// list of audio quality
		public List<MediaQuality> videoQualityList = new ArrayList<MediaQuality>();		// list of video quality
		public List<VideoFrameRate> videoFrameRateList
			= new ArrayList<VideoFrameRate>();												// list of video rate
	}
	
	// maps a network name to the engine's network type code
	private int convertNetworkType(String networkType) {
		// Matching ignores case; any other name, including an empty one, maps to -1, and a null
		// name throws NullPointerException.
		if (networkType.equalsIgnoreCase("2G")) {
			return 3;
		} else if (networkType.equalsIgnoreCase("3G")) {
			return 4;
		} else if (networkType.equalsIgnoreCase("4G")) {
			return 5;
		} else if (networkType.equalsIgnoreCase("WIFI")) {
			return 2;
		} else {
			return -1;
		}
	}

	// internal methods
	private int getAudioRouting() {
		return getAudioRouting(getAudioManager());
	}
	
	/**
	 * Checks run in priority order, so Bluetooth SCO wins over a wired headset, which wins over
	 * the speakerphone; for example, a headset with the speakerphone on yields 0.
	 */
	private int getAudioRouting(AudioManager aManager) {
		if (null == aManager)
			aManager = getAudioManager();
		
		int routing;
		if (aManager.isBluetoothScoOn())
			routing = 5;
		else if (aManager.isWiredHeadsetOn())
			routing = 0;
		else if (aManager.isSpeakerphoneOn())
			routing = 3;
		else
			routing = 1;
		return routing;
	}
	
	/**
	 * Precondition: mVoipStats is non-null, which the only caller checks; volume is a percentage
	 * of the maximum, e.g. 3 of 5 gives 300 / 5 = 60, and the raw level is used if the maximum is
	 * 0.
	 */
	private void updateAudioDeviceState() {
		AudioManager aManager = getAudioManager();
		int curVolume = aManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		int maxVolume = aManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		if (maxVolume > 0) {
			mVoipStats.audioVolume = curVolume * 100 / maxVolume;
		} else {
			mVoipStats.audioVolume = curVolume;
		}
		
		mVoipStats.audioRouting = getAudioRouting(aManager);
	}
	
	private synchronized void updateCallParameters(MediaNativeReq.MediaCallParameters callParameters) {
		if (null != mVoipStats)
			mVoipStats.codec = callParameters.codec;
	}
	
	private synchronized void udpateSessionStats() {
		if (null != mVoipStats) {
			updateAudioDeviceState();		
			mVoipStats.memAppUsage = getAppMemoryUsage();
		}
	}
	
	/**
	 * Reads this process's total PSS, which Android reports in kilobytes; the result is 0 if no
	 * info array comes back.
	 */
	private int getAppMemoryUsage() {
		int memory = 0;
		ActivityManager aManager = getActivityManager();
		Debug.MemoryInfo[] memInfoArray = aManager.getProcessMemoryInfo(new int[] {android.os.Process.myPid()});
		if (null != memInfoArray) {
			memory = memInfoArray[0].getTotalPss();
		}
		return memory;
	}
	
	/**
	 * Called on every join, so any earlier session's history is discarded.
	 */
	private void createStatsObjects() {
		mVoipStats = new IAudioEventHandlerXM.SessionStats();
		mMediaStatsMap = new HashMap<Integer, TempMediaStats>();
	}
	
	/**
	 * After this, getVoipStats returns null and all sample and refresh paths become no-ops.
	 */
	public void clearStatsObjects() {
		mVoipStats = null;
		mMediaStatsMap = null;
	}

	/**
	 * Returns the extended object itself, so base-class callers and onBasicStat see the same
	 * instance.
	 */
	@Override
	public final IAudioEventHandler.SessionStats getVoipStats() {
		return getVoipStatsXM();
	}
	
	public IAudioEventHandlerXM.SessionStats getVoipStatsXM() {
		return mVoipStats;
	}
	
	/**
	 * Creates the uid's entry on first use; returns null while there is no map, and callers then
	 * drop the sample.
	 */
	private TempMediaStats getTempMediaStats(int uid) {
		TempMediaStats stats = null;
		if (null != mMediaStatsMap) {
			stats = mMediaStatsMap.get(uid);
			if (null == stats) {
				stats = new TempMediaStats();
				mMediaStatsMap.put(uid, stats);
			}
		}
		return stats;
	}
	
	private synchronized void setVideoResolution(int peerUid, int width, int height) {
		TempMediaStats stats = getTempMediaStats(peerUid);
		if (null != stats) {
			stats.videoResolution = new VideoResolution(width, height);
		}
	}
	
	/**
	 * Callers pass a sample count of at least 1; integer division truncates, e.g. 62 frames over 2
	 * samples gives 62 / 2 / 2 = 15.
	 */
	private short calcFrameRate(int frames, int times) {
		return (short)(frames / 2 / times);
	}
	
	/**
	 * Bytes become bits, are halved, converted to kilobits and averaged, e.g. 250000 bytes in 1
	 * sample: 2000000 / 2 / 1000 / 1 = 1000.
	 */
	private short calcKBitRate(int bytes, int times) {
		return (short)(bytes * 8 / 2 / 1000 / times);
	}
	
	private synchronized void addMediaQuality(boolean isAudio, int peerUid, short delay, short lost) {
		TempMediaStats stats = getTempMediaStats(peerUid);
		if (null != stats) {
			if (isAudio)
				stats.audioQualityList.add(new MediaQuality(delay, lost));
			else
				stats.videoQualityList.add(new MediaQuality(delay, lost));
		}
	}
	
	private synchronized void addVideoFrameRate(int peerUid, int frames, int bytes) {
		TempMediaStats stats = getTempMediaStats(peerUid);
		if (null != stats) {
			stats.videoFrameRateList.add(new VideoFrameRate(frames, bytes));
		}
	}
	
	/**
	 * Takes the last known resolution plus averaged frame and bit rates; fields stay at 0 when
	 * there are no new samples.
	 */
	private IAudioEventHandlerXM.LocalMediaStats onLocalMediaStats(TempMediaStats rstats) {
		IAudioEventHandlerXM.LocalMediaStats stats = new IAudioEventHandlerXM.LocalMediaStats();
		if (null != rstats.videoResolution) {
			stats.video.width = rstats.videoResolution.width;
			stats.video.height = rstats.videoResolution.height;
		}
		
		if (!rstats.videoFrameRateList.isEmpty()) {
			int totalFrameRate = 0;
			int totalBitRate = 0;
			int totalNum = 0;
			for (VideoFrameRate it : rstats.videoFrameRateList) {
				// Adds one frame per sample before summing, e.g. samples of 29 and 31 frames total
				// 62.
				totalFrameRate += it.frames + 1;
				totalBitRate += it.bytes;
				++totalNum;
			}
			stats.video.frameRate = calcFrameRate(totalFrameRate, totalNum);
			stats.video.KBitRate = calcKBitRate(totalBitRate, totalNum);
			rstats.videoFrameRateList.clear();
		}
		
		return stats;
	}
	
	/**
	 * Audio and video delay and loss are averaged separately, e.g. audio delays of 100 and 140
	 * give 120; empty lists leave the fields at 0, and each used list is cleared.
	 */
	private IAudioEventHandlerXM.RemoteMediaStats onRemoteMediaStats(TempMediaStats rstats) {
		IAudioEventHandlerXM.RemoteMediaStats stats = new IAudioEventHandlerXM.RemoteMediaStats();
		if (!rstats.audioQualityList.isEmpty()) {
			int totalNum = 0;
			int totalDelay = 0;
			int totalLost = 0;
			for (MediaQuality it : rstats.audioQualityList) {
				totalDelay += it.delay;
				totalLost += it.lost;
				++totalNum;
			}
			stats.audio.delay = (short)(totalDelay / totalNum);
			stats.audio.lost = (short)(totalLost / totalNum);
			rstats.audioQualityList.clear();
		}
		
		if (!rstats.videoQualityList.isEmpty()) {
			int totalNum = 0;
			int totalDelay = 0;
			int totalLost = 0;
			for (MediaQuality it : rstats.videoQualityList) {
				totalDelay += it.delay;
				totalLost += it.lost;
				++totalNum;
			}
			stats.video.delay = (short)(totalDelay / totalNum);
			stats.video.lost = (short)(totalLost / totalNum);
			rstats.videoQualityList.clear();
		}
		
		if (null != rstats.videoResolution) {
			stats.video.width = rstats.videoResolution.width;
			stats.video.height = rstats.videoResolution.height;
		}
		
		if (!rstats.videoFrameRateList.isEmpty()) {
			int totalFrameRate = 0;
			int totalBitRate = 0;
			int totalNum = 0;
			for (VideoFrameRate it : rstats.videoFrameRateList) {
				totalFrameRate += it.frames + 1;
				totalBitRate += it.bytes;
				++totalNum;
			}
			stats.video.frameRate = calcFrameRate(totalFrameRate, totalNum);
			stats.video.KBitRate = calcKBitRate(totalBitRate, totalNum);
			rstats.videoFrameRateList.clear();
		}
		
		return stats;
	}
	
	/**
	 * Runs on the Timer thread. It first records the basic counters, then emits one entry per uid
	 * on every tick, even if that uid had no new samples, since an entry is built from zeros plus
	 * the kept resolution.
	 */
	final synchronized void onTimer() {
		onBasicStat();
		
		if (null != mMediaStatsMap) {
			for (Map.Entry<Integer, TempMediaStats> item : mMediaStatsMap.entrySet()) {
				int uid = item.getKey();
				if (uid == 0) {
					IAudioEventHandlerXM.LocalMediaStats lmediaStats = onLocalMediaStats(item.getValue());
					if (null != lmediaStats) {
						ArrayList<IAudioEventHandlerXM.LocalMediaStats> mediaStats = getLocalMediaStats();
						if (null != mediaStats) {
							mediaStats.add(lmediaStats);
						}
					}
				} else {
					IAudioEventHandlerXM.RemoteMediaStats rmediaStats = onRemoteMediaStats(item.getValue());
					if (null != rmediaStats) {
						ArrayList<IAudioEventHandlerXM.RemoteMediaStats> mediaStats = getRemoteMediaStats(uid);
						if (null != mediaStats) {
							mediaStats.add(rmediaStats);
						}
					}
				}
			}
		}
	}

	/**
	 * Recreates the list if a consumer set it to null.
	 */
	private ArrayList<IAudioEventHandlerXM.LocalMediaStats> getLocalMediaStats() {
		ArrayList<IAudioEventHandlerXM.LocalMediaStats> list = null;
		if (null != mVoipStats) {
			if (mVoipStats.localMediaStats == null)
				mVoipStats.localMediaStats = new ArrayList<IAudioEventHandlerXM.LocalMediaStats>();
			list = mVoipStats.localMediaStats;
		}
		return list;
	}
	
	/**
	 * A uid's history list is created the first time that peer produces an entry.
	 */
	private ArrayList<IAudioEventHandlerXM.RemoteMediaStats> getRemoteMediaStats(int uid) {
		ArrayList<IAudioEventHandlerXM.RemoteMediaStats> list = null;
		if (null != mVoipStats) {
			list = mVoipStats.remoteMediaStats.get(uid);
			if (null == list) {
				list = new ArrayList<IAudioEventHandlerXM.RemoteMediaStats>();
				mVoipStats.remoteMediaStats.put(uid, list);
			}
		}
		return list;
	}
	
	/**
	 * Since getVoipStats returns mVoipStats, this appends the session's own current totalBytes and
	 * cpuAppUsage to its history, one value per tick.
	 */
	private void onBasicStat() {
		IAudioEventHandler.SessionStats stats = getVoipStats();
		if (null != stats && null != mVoipStats) {
			mVoipStats.bytes.add(stats.totalBytes);
			mVoipStats.cpuUsage.add(stats.cpuAppUsage);
		}
	}
	
	/**
	 * Stats are cleared under the lock before the base release, so a concurrent tick or refresh
	 * finds null and skips its work.
	 */
	@Override
	public synchronized void releaseResource() {
		clearStatsObjects();
		
		super.releaseResource();
	}
	
	/**
	 * Turns off the headset preference, applies a fixed profile and enables speaker reports before
	 * any channel is joined.
	 */
	public AgoraAudioXM(Context ctx, IAudioEventHandlerXM handler, boolean disableOpensl) {
		super(ctx, handler, disableOpensl);
		mHandler = handler;
		
		setPreferHeadset(false);
		
		// The profile disables audio quality reports, enables transport quality reports and sets
		// the audio engine's maxBitRateSupported to 1200000.
		String configServer = "{\"mediaSdk\":{\"reportAudioQuality\":false, \"reportTransportQuality\":true},\"audioEngine\":{\"miapp\":true, \"maxBitRateSupported\":1200000}}";
		setProfile(configServer, true);
		
		enableSpeakersReport(400, 3);
	}
	
	/**
	 * Events 1101, 14002 to 14005 and 13001 are handled only here and never reach the superclass.
	 */
	@Override
	protected final void onEvent(int evt, byte[] data, String label) {
		if (null != mHandler) {
			switch (evt) {
			// transport and video events
			case 1101:
				onMediaQuality(data);
				break;
			case 14003:
				onLocalVideoStat(data);
				break;
			case 14004:
				onRemoteVideoStat(data);
				break;
			case 14005:
				onFirstLocalVideoFrame(data);
				break;
			case 14002:
				onFirstRemoteVideoFrame(data);
				break;
			// channel events
			case 13001:
				onJoinSuccess(data);
				break;
			case 13010:
				// The base class handles the event first, then volume, routing and memory are
				// refreshed before the handler receives the stats.
				super.onEvent(evt, data, label);
				udpateSessionStats();
				mHandler.onUpdateSessionStats(mVoipStats);
				break;
			case 13006:
				super.onEvent(evt, data, label);
				mHandler.onLeaveChannel(mVoipStats);
				break;
			// error
			case 1001:
			// The handler is told about these errors before the base class handles them.
			case 1003:
			case 1004:
				mHandler.onErrorXM(evt);
				super.onEvent(evt, data, label);
				break;
			case 1002: {
				// The codec from the call parameters is stored before base handling; it is dropped
				// if no session stats exist.
				MediaNativeReq.MediaCallParameters param = new MediaNativeReq.MediaCallParameters();
				param.unmarshall(data);
				updateCallParameters(param);
				super.onEvent(evt, data, label);
				break;
			}
			default:
				super.onEvent(evt, data, label);
			}
		}
	}
	
	// media services interface
	public int startVideo() throws AgoraCameraAccessException {
		startCamera();
		return enableLocalVideoSend(true);
	}
	
	/**
	 * Returns only the result of stopping remote video; the earlier results are ignored.
	 */
	public int stopVideo() throws AgoraCameraAccessException {
		stopCamera();
		enableLocalVideoSend(false);
		return stopAllRemoteVideo();
	}
	
	public int startCamera() throws AgoraCameraAccessException {
		enableLocalVideoCapture(true);
		return enableLocalVideoRender(true);
	}
	
	public int stopCamera() throws AgoraCameraAccessException {
		enableLocalVideoCapture(false);
		return enableLocalVideoRender(false);
	}
	
	public int setLocalNetwork(String type) {
		// For example, "wifi" produces {"mediaSdk":{"videoStream":{"localNetwork":2}}}, and an
		// unknown name sends -1.
		String parameters = String.format("{\"mediaSdk\":{\"videoStream\":{\"localNetwork\":%d}}}", convertNetworkType(type));
		return setParameters(parameters);
	}
	
	public int setRemoteNetwork(String type) {
		String parameters = String.format("{\"mediaSdk\":{\"videoStream\":{\"remoteNetwork\":%d}}}", convertNetworkType(type));
		return setParameters(parameters);
	}
	
	public int setPowerStatus(int power, boolean isCharging) {
		// %b writes the literal true or false into the JSON.
		String parameters = String.format("{\"mediaSdk\":{\"videoStream\":{\"power\":%d, \"charging\":%b}}}", power, isCharging);
		return setParameters(parameters);
	}
	
	public int setVideoBitrateLimitation(int bitrate) {
		String parameters = String.format("{\"audioEngine\":{\"maxBitRateSupported\":%d}}", bitrate);
		// This goes through setProfile, not setParameters, and replaces the maxBitRateSupported
		// value the constructor sets to 1200000.
		return setProfile(parameters, true);
	}
	
	private void onFirstLocalVideoFrame(byte[] data) {
		MediaNativeReq.PFirstLocalVideoFrame event = new MediaNativeReq.PFirstLocalVideoFrame();
		event.unmarshall(data);
		
		// The local resolution is stored under uid 0, so the timer reports it as a local entry.
		setVideoResolution(0, event.width, event.height);
		
		mHandler.onFirstLocalVideoFrame(event.width, event.height, event.elapsed);
	}
	
	private void onFirstRemoteVideoFrame(byte[] data) {
		MediaNativeReq.PFirstRemoteVideoFrame event = new MediaNativeReq.PFirstRemoteVideoFrame();
		event.unmarshall(data);
		
		setVideoResolution(event.uid, event.width, event.height);
		
		mHandler.onFirstRemoteVideoFrame(event.view, event.uid, event.width, event.height, event.elapsed);
	}
	
	private void onMediaQuality(byte[] data) {
		MediaNativeReq.PMediaResTransportQuality event = new MediaNativeReq.PMediaResTransportQuality();
		event.unmarshall(data);
		
		// reported delay includes the jitter
		event.delay += event.jitter;
		
		// The buffered and forwarded delay includes the jitter, e.g. delay 80 with jitter 20 gives
		// 100, while the jitter is still passed on separately.
		addMediaQuality(event.isAudio, event.peer_uid, event.delay, event.lost);
		
		if (event.isAudio) {
			mHandler.onAudioTransportQuality(event.peer_uid, event.delay, event.jitter, event.lost);
		} else {
			mHandler.onVideoTransportQuality(event.peer_uid, event.delay, event.jitter, event.lost);
		}
	}
	
	private void onLocalVideoStat(byte[] data) {
		MediaNativeReq.PLocalVideoStat event = new MediaNativeReq.PLocalVideoStat();
		event.unmarshall(data);
		
		// Local frame counts are buffered under uid 0, the slot onTimer treats as local.
		addVideoFrameRate(0, event.sentFrames, event.sentBytes);
		
		mHandler.onLocalVideoStat(event.sentBytes, event.sentFrames, 
				event.sentQP, event.sentRtt, event.sentLoss);
	}
	
	private void onRemoteVideoStat(byte[] data) {
		MediaNativeReq.PRemoteVideoStat event = new MediaNativeReq.PRemoteVideoStat();
		event.unmarshall(data);
		
		// Events with uid 0 are ignored, so remote stats never mix into the local slot.
		if (event.uid != 0) {
			addVideoFrameRate(event.uid, event.frameCount, event.receivedBytes);
			
			mHandler.onRemoteVideoStat(event.uid, event.frameCount, event.delay, 
					event.receivedBytes, event.width, event.height);
		}
	}
	
	private void onJoinSuccess(byte[] data) {
		MediaNativeReq.PMediaResJoinMedia event = new MediaNativeReq.PMediaResJoinMedia();
		event.unmarshall(data);
		
		if (event.firstSuccess)
			mHandler.onJoinSuccess(event.channel, event.uid, event.elapsed);
		else
			mHandler.onRejoinSuccess(event.channel, event.uid, event.elapsed);
		
		// The timer is created only once per channel session, so a rejoin does not start a second
		// one; its first tick comes 5 seconds after the join.
		if (null == mStatsTimer) {
			mStatsTimer = new Timer();
			mStatsTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					onTimer();
				}
			}, 5000L, 5000L);
		}
	}
	
	@Override
	public int joinChannel(String imKey, String channelId, String info, int uid) {
		// Stats are created before the base join, so events that arrive during the join already
		// have somewhere to go.
		createStatsObjects();
		return super.joinChannel(imKey, channelId, info, uid);
	}
	
	@Override
	public int leaveChannel() {
		int ret = super.leaveChannel();
		
		// The timer is set to null so the next join success can start a new one; mVoipStats is
		// kept and stays readable after leaving.
		if (null != mStatsTimer) {
			mStatsTimer.cancel();
			mStatsTimer.purge();
			mStatsTimer = null;
		}
		mMediaStatsMap = null;

		return ret;
	}
}
