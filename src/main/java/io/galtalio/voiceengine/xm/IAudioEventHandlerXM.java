/*
 * Defines the data carried by the extended event handler: averaged local and remote media entries,
 * and a session-stats subclass that keeps their history along with device readings. The callbacks
 * have empty bodies, so subclasses override only what they need.
 */
package io.galtalio.voiceengine.xm;

import io.galtalio.voiceengine.IAudioEventHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @brief define interface for receiving media callback from the engine
 */
public abstract class IAudioEventHandlerXM extends IAudioEventHandler {
	public static class AudioStats {
		public short delay;
		public short lost;
	}
	
	public static class LocalVideoStats {
		public short width;
		public short height;
		public short frameRate;
		public short KBitRate;
	}
	
	public static class RemoteVideoStats {
		public short width;
		public short height;
		public short frameRate;
		public short KBitRate;
		public short delay;
		public short lost;
	}
	
	/**
	 * The constructor allocates both parts, so producers can assign fields without checking for
	 * null.
	 */
	public static class RemoteMediaStats {
		public AudioStats audio;
		public RemoteVideoStats video;
		public RemoteMediaStats() {
			audio = new AudioStats();
			video = new RemoteVideoStats();
		}
	}
	
	public static class LocalMediaStats {
		public LocalVideoStats video;
		public LocalMediaStats() {
			video = new LocalVideoStats();
		}
	}
	
	/**
	 * remoteMediaStats keeps one history list per peer uid; bytes and cpuUsage grow by one value
	 * on each timer tick.
	 */
	public static class SessionStats extends IAudioEventHandler.SessionStats {
		public int audioVolume;
		public int audioRouting;
		public int memAppUsage;
		public ArrayList<LocalMediaStats> localMediaStats;
		public HashMap<Integer, ArrayList<RemoteMediaStats> > remoteMediaStats;
		public ArrayList<Integer>bytes; 
		public ArrayList<Double>cpuUsage;
		public String codec;
		public SessionStats() {
			super();

			localMediaStats = new ArrayList<LocalMediaStats>();
			remoteMediaStats = new HashMap<Integer, ArrayList<RemoteMediaStats> >();
			bytes = new ArrayList<Integer>();
			cpuUsage = new ArrayList<Double>();
		}
	}
	

	/**
     * internal error
     */
    public void onErrorXM(int error) {
    }
	/**
	 * Receives the session stats as they stand when the channel is left.
	 */
	public void onLeaveChannel(SessionStats stats) {
	}
	public void onUpdateSessionStats(SessionStats stats) {
	}
}
