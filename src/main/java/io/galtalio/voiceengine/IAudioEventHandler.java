/*
 * Defines the callback surface for audio session events, plus three plain data holders used in
 * callback arguments. Every callback has an empty body, so a subclass overrides only the events it
 * needs and the rest are silently ignored. SessionStats and SpeakerInfo carry values into
 * onLeaveChannel, onUpdateSessionStats and onSpeakersReport, while MediaQuality only groups
 * integer constants.
 */
package io.galtalio.voiceengine;

/**
 * The class is abstract although it has no abstract methods, so it cannot be created directly and
 * must be subclassed, even anonymously.
 */
public abstract class IAudioEventHandler {

    public void onUserJoined(int uid, int elapsed) {}

    public void onUserOffline(int uid) {}

    public void onJoinSuccess(String channel, int uid, int elapsed) {}

    public void onLeaveChannel(SessionStats stats) {}

    public void onRejoinSuccess(String channel, int uid, int elapsed) {}

    public void onConnectionLost() {}

    public void onError(int err) {}

    public void onUpdateSessionStats(SessionStats session) {}

    public void onAudioQuality(int uid, int quality, short delay, short lost,
                               short rxQuality, short rxLost) {}

    public void onAudioTransportQuality(int uid, short delay, short delta, short lost) {}

    public void onVideoTransportQuality(int uid, short delay, short delta, short lost) {}

    public void onNetworkQuality(int quality) {}

    public void onRecapStat(byte[] statArray) {}

    public void onLoadAudioEngineSuccess(){}

    public void onRemoteVideoStat(int uid, int timeInMs, int width, int height,
                                  int partDelay, int delay) {}

    public void onLocalVideoStat(int timeInMs, int sentFrames, int captureFrames, int renderFrames,
                                 int partDelay) {}

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {}

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed,int status) {}

    public void onUserMuteVideo(int uid, boolean muted) {}

    public void onUserMuteAudio(int uid, boolean muted) {}

    public void onUserBitrateChanged(int uid, boolean isMasterUser) {}

    public void onSwitchResolutionResponse(int resCode, boolean enable, int resolution) {}


    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}

    public void onAudioRecorderException(int err) {}

    public void onCameraReady() {}

    public void onAudioEngineEvent(int event) {}

    public void onLogEvent(int level, String content) {}

    public void onSpeakersReport(SpeakerInfo[] speakers, int totalVolume) {}
  
    /**
     * Mutable public fields with no constructor or validation; the same type is passed to both
     * onLeaveChannel and onUpdateSessionStats.
     */
    public static class SessionStats {
        public double cpuTotalUsage;  // system
        public double cpuAppUsage;
        public int lastmileDelay;
        public int lastmileLost;
        public int lastmileQuality;
        public int totalDuration;
        public int totalBytes;
        public int KBitRate;
    }

    /**
     * Holds only constants, UNKNOWN at 0 and then EXCELLENT through DOWN at 1 to 6; nothing else
     * in this class refers to them.
     */
    public static class MediaQuality {
        public final static int UNKNOWN = 0;
        public final static int EXCELLENT = 1;
        public final static int GOOD = 2;
        public final static int POOR = 3;
        public final static int BAD = 4;
        public final static int VBAD = 5;
        public final static int DOWN = 6;
    }

    /**
     * One entry of the array given to onSpeakersReport, pairing a uid with its volume; the overall
     * level arrives separately as totalVolume.
     */
    public static class SpeakerInfo {
        public int uid;
        public int volume;
    }

}
