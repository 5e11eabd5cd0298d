/*
 * Wraps a native voice and video engine for Android. Most public calls become JSON strings sent
 * through setParameters or setProfile, or go straight to a native method. Results come back
 * through onEvent, which decodes byte payloads with MediaNativeReq types and forwards them to an
 * IAudioEventHandler. The constructor checks permissions, creates (but does not register) headset,
 * Bluetooth and connectivity receivers, starts signal-strength and orientation listeners, and
 * initialises the native side. joinChannel and startEchoTest register those receivers and may take
 * a Wi-Fi lock; leaveChannel undoes both. Audio output is a small state machine over three fields,
 * driven by app calls, notifyHeadsetEvent, notifyBluetoothDeviceEvent and the engine-loaded event.
 */
package io.galtalio.voiceengine;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import io.galtalio.media.video.AgoraCameraAccessException;
import io.galtalio.media.video.CameraHelper;
import io.galtalio.media.video.ViEAndroidGLES20;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One instance owns one native engine setup made in its constructor. The constructor throws
 * SecurityException if a required permission is missing. Methods that touch the video views or the
 * session stats are synchronized; the rest are not.
 */
public class AgoraAudio {
    /**
     * Levels passed as the first argument of nativeLog. Only Debug, Info, Warning and Error have
     * helper methods below.
     */
    public static class LogLevel {
        public static final int Timer = 512;
        public static final int Debug = 2048;
        public static final int Info = 1;
        public static final int Warning = 2;
        public static final int Error = 4;
        public static final int Assert = 8;
    }

    /**
     * Values understood by setAudioOutputRouting. Default (-1) does double duty: stored in
     * mHeadsetRouting it means no wired headset, and passed as a request it restores the saved
     * speaker or earpiece choice.
     */
    public static class AudioOutputRouting {
        public static final int Default = -1;
        public static final int Headset = 0;
        public static final int Earpiece = 1;
        public static final int HeadsetOnly = 2;
        public static final int Speakerphone = 3;
        public static final int Loudspeaker = 4;
        public static final int HeadsetBluetooth = 5;
    }

    /**
     * Cellular network kinds; mMobileType starts at Unknown.
     */
    public static class MobileType {
        public static final int Gsm = 0;
        public static final int Cdma = 1;
        public static final int Wcdma = 2;
        public static final int Lte = 3;
        public static final int Unknown = -1;
    }
    /**
     * Passed as renderOverflow or renderMode to the native video setup. RenderModeAdaptive is the
     * mode used when a null canvas detaches a view.
     */
    public static class RenderMode {
        public static final int RenderModeHidden = 1;
        public static final int RenderModeFit = 2;
        public static final int RenderModeAdaptive = 3;
    }

    /**
     * Set by setVideoCamera when the index is 1; it reverses the direction of the rotation in
     * SetDeviceOrientation.
     */
    private boolean mUsingFrontCamera;

    private static final String TAG = "AgoraAudio";
    /**
     * True only when video was requested at construction and CameraHelper.checkPermission allowed
     * it. It gates the camera APIs through checkCameraGranted and adds CAMERA to the permissions
     * checked at startup.
     */
    boolean mVideoEnabled = false;
    /**
     * Camera index passed to Camera.getCameraInfo to read the sensor's mounting angle;
     * switchCamera toggles it between 0 and 1.
     */
    private int mCameraIndex = 0;
    private int lastOrientation = 0;
    /**
     * Time in milliseconds of the last call SetDeviceOrientation accepted; it drives the 100 ms
     * throttle.
     */
    private long lastOrientationTs = 0;

    // no rotation has been applied yet
    private int mTotalRotation = 1000;

    /**
     * Last canvas handed to setupLocalVideo, or null after a detach.
     */
    private VideoCanvas localCanvas;
    static {
        // Runs at class initialisation, so the native methods are bound before any constructor or
        // static native call. A missing library makes the class fail to load.
        System.loadLibrary("HDACEngine");
        System.loadLibrary("mediasdkjni");
    }

    /**
     * Same as the two-argument form with GLES20 requested.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return CreateRendererView(context, true);
    }

    /**
     * Returns a GLES20 view only when asked for and ViEAndroidGLES20.IsSupported agrees; otherwise
     * a plain SurfaceView. Either way the view is made visible before it is handed to
     * setupLocalVideo or setupRemoteVideo.
     */
    public static SurfaceView CreateRendererView(Context context, boolean useGLES20)
    {
        SurfaceView stub;
        if (useGLES20 && ViEAndroidGLES20.IsSupported(context)) {
            stub = new ViEAndroidGLES20(context);
        }
        else {
            stub = new SurfaceView(context);
        }
        stub.setVisibility(View.VISIBLE);
        return stub;
    }

    /*
     * Set rotation for captured frames
     *
     * @param[in] videoRotate
     *          Rotation of the captured frames, in degrees.
     * @param[in] devRotate
     *          Snapped device rotation, in degrees.
     */

    private void setVideoRotateCapturedFrames(int videoRotate, int devRotate) {
        // Both values go in one JSON message. For example, a snap of 90 on a back camera mounted
        // at 90 sends videoRotate 180 and devRotate 90.
        setParameters(String.format("{\"audioEngine\": {\"video\": {\"videoRotate\": %d, \"devRotate\": %d}}}", videoRotate, devRotate));
    }

    /**
     * Receives every decoded event; while null, onEvent drops all events.
     */
    private IAudioEventHandler mHandler = null;
    /**
     * Created lazily by getVoipStats and then reused, so every stats callback hands out the same
     * mutable object.
     */
    private IAudioEventHandler.SessionStats mVoipStats = null;
    /**
     * Created by monitorHeadsetEvent(true) and nulled by monitorHeadsetEvent(false). It is
     * registered only in doMonitorSystemEvent and unregistered in doStopMonitorSystemEvent.
     */
    private HeadsetBroadcastReceiver mHeadsetBroadcastReceiver = null;
    /**
     * Managed the same way as the headset receiver, through monitorConnectionEvent.
     */
    private ConnectionChangeBroadcastReceiver mConnectionBroadcastReceiver = null;
    /**
     * Filled in asynchronously by the service listener after getProfileProxy and cleared when that
     * service disconnects. While it is null, notifyBluetoothDeviceEvent(true, ...) gives up and
     * reports false.
     */
    BluetoothHeadset mBluetoothProfile;
    /**
     * Default adapter fetched when monitoring starts; later used to close the profile proxy.
     */
    private BluetoothAdapter mBtAdapter;

    private BluetoothHeadsetBroadcastReceiver mBluetoothHeadsetBroadcastListener;

    /**
     * Last non-headset choice (Earpiece, Speakerphone or Loudspeaker). It starts at Earpiece (1)
     * and is what a Default request restores.
     */
    private int mAudioOutputRouting = 1;
    /**
     * Wired headset routing, either Headset or HeadsetOnly, or -1 when none is plugged in.
     */
    private int mHeadsetRouting = -1;
    /**
     * While true, wired headset and speaker requests are recorded but do not change the output.
     */
    private boolean mIsBluetoothHeadsetPluggedIn = false;

    /**
     * When true, speaker and earpiece requests are held back while any headset is present.
     */
    private boolean mPreferHeadset = false;

    /**
     * Created by enableHighPerfWifiMode. It is acquired on join only over Wi-Fi and released when
     * monitoring stops or the mode is turned off.
     */
    private WifiManager.WifiLock mWifiLock = null;

    /**
     * Holds the latest SignalStrength; doGetNetworkInfo reads cellular values from it.
     */
    private AgoraPhoneStateListener mPhoneStateLinstner = new AgoraPhoneStateListener();
    private int mMobileType = MobileType.Unknown;

    // for device orientation
    private final OrientationEventListener orientationListener;
    /**
     * Holds a configuration orientation constant, not degrees. It is compared so that sensor
     * callbacks only act when the configuration actually changes.
     */
    private int mCurrentDeviceOrientation = 0;

    // for device id
    private String mDeviceId = null;

    private String mVendor = null;
    /**
     * Bound to the Bluetooth headset profile by monitorBluetoothHeadsetEvent; passed to
     * getProfileProxy on join.
     */
    private BluetoothProfile.ServiceListener mBluetoothHeadsetListener = null;
    protected Context mContext;

    /**
     * Order matters. The video flag must be set before the permission check, since that check adds
     * CAMERA only when video is on. Receivers are only created here and registered on join. The
     * native engine is initialised before the orientation listener starts sending rotations to it.
     */
    public AgoraAudio(Context context, IAudioEventHandler cb, boolean enabledVideo) {
        if (enabledVideo)
            mVideoEnabled = CameraHelper.checkPermission();

        mHandler = cb;
        mContext = context;

        // Throws SecurityException on the first missing permission, which aborts construction
        // before anything native starts.
        checkVoipPermissions();

        monitorHeadsetEvent(true);
        monitorBluetoothHeadsetEvent(true);
        monitorConnectionEvent(true);

        // A failure here is swallowed; cellular rssi, level and ASU values then stay 0.
        try {
            if (mPhoneStateLinstner != null) {
                //check mPhoneStateLinstner is null
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(mPhoneStateLinstner, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } catch (Exception e) {

        }

        // May be null when external storage reading is not granted; the null is passed on to
        // nativeInit as is.
        String appStorageDir = getAppStorageDir();
        String cacheDir = mContext.getCacheDir().getAbsolutePath();
        String deviceId = getDeviceId();
        logInfo("initialize Agora voice engine device '" + deviceId + "' dir '" + appStorageDir + "' video " + mVideoEnabled);
        nativeInit(mContext, deviceId, appStorageDir, cacheDir, mVideoEnabled);
        logInfo("Agora voice engine initialized");

        // Ignores the raw sensor angle unless the display rotation is unknown. It acts only when
        // the configuration orientation differs from the one last seen, then converts the display
        // rotation to degrees.
        orientationListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                int newOrientation = mContext.getResources().getConfiguration().orientation;
                if (newOrientation == mCurrentDeviceOrientation) {
                    return;
                }
                mCurrentDeviceOrientation = newOrientation;

                int rotation;

                WindowManager wm;

                // With no WindowManager the rotation is taken as ROTATION_0, which gives 0
                // degrees.
                rotation = ((wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)) == null) ?
                        Surface.ROTATION_0 :
                        wm.getDefaultDisplay().getRotation();

                // If the rotation matches none of the four cases, orientation keeps the sensor
                // angle that was passed in.
                switch (rotation) {
                    case Surface.ROTATION_0: orientation = 0; break;
                    case Surface.ROTATION_90: orientation = 90; break;
                    case Surface.ROTATION_180: orientation = 180; break;
                    case Surface.ROTATION_270: orientation = 270; break;
                }
                AgoraAudio.this.SetDeviceOrientation(orientation);
            }
        };
        // Stays enabled until destroyInstance disables it.
        orientationListener.enable();
    }

    /**
     * Keeps the most recent SignalStrength and reads values from it by reflection, so a method
     * missing on a platform yields 0 instead of an error.
     */
    private class AgoraPhoneStateListener extends PhoneStateListener {
        private SignalStrength mSignalStrenth;

        /**
         * Looks up a no-argument method by name on the stored object and calls it. It returns 0
         * when nothing has been received yet or when the lookup, the call or the Integer cast
         * throws.
         */
        private int invokeMethod(String name) {
            int rssi = 0;
            try {
                if (mSignalStrenth != null) {
                    // getDeclaredMethod searches only the runtime class itself, not its
                    // superclasses, so an inherited method is not found and yields 0.
                    Method m = mSignalStrenth.getClass().getDeclaredMethod(name);
                    if (m != null) {
                        rssi = (Integer) m.invoke(mSignalStrenth);
                    }
                }
            } catch (Exception e) {

            }
            return rssi;
        }

        public int getRssi() {
            return this.invokeMethod("getDbm");
        }

        public int getLevel() {
            return this.invokeMethod("getLevel");
        }

        public int getAsuLevel() {
            return this.invokeMethod("getAsuLevel");
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Only the latest reading is kept; older ones are overwritten.
            mSignalStrenth = signalStrength;
        }
    }

    /**
     * Throttles to one accepted call per 100 ms and snaps the angle to a right angle. It adds the
     * camera's mounting angle, reversed for the front camera, and sends the total only when it
     * changes. Example: orientation 115 snaps to 90 but is 25 off, so it becomes 95. On a back
     * camera mounted at 90 the total is (95+90)%360 = 185.
     */
    final void SetDeviceOrientation(final int orientation) {
        long timestamp = System.currentTimeMillis();
        // Calls inside the window are dropped, not queued, and do not update the timestamp.
        if (timestamp - lastOrientationTs >= 100) {
            // Snap the orientation to the nearest multiple of 90 degrees
            int snap = (int)(Math.round((double) orientation / 90) * 90) % 360;

            int snapped = 0;

            // Within 20 degrees counts as a clean right angle (1); from 20 up to 40 counts as a
            // loose one (2); anything farther leaves snapped at 0 and nothing is sent.
            if (Math.abs(snap - orientation) < 20) {
                // Close to a right angle
                snapped = 1;
            } else if (Math.abs(snap - orientation) < 40) {
                // Farther off: rotate five more degrees below
                snapped = 2;
            }

            // Orientations near 360 snap to 0
            if (snap == 0 && orientation > 180) {
                // Example: 350 snaps to 0, but |0 - 350| fails both tests above; 360 - 350 = 10 <
                // 20, so it counts as a clean right angle.
                if (360 - orientation < 20) {
                    snapped = 1;
                } else if (360 - orientation < 40) {
                    snapped = 2;
                }
            }

            // When snapped is 0 the camera is not queried and no rotation is sent, but the
            // timestamp below is still updated, so the next 100 ms stays throttled.
            if (snapped > 0) {
                // Get camera orientation
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                // Reads the sensor mounting angle for the current index; mCameraIndex must name an
                // existing camera.
                Camera.getCameraInfo(this.mCameraIndex, cameraInfo);
                int cameraOrientation = cameraInfo.orientation;

                int totalRotation = cameraOrientation;
                if (snapped != 1) // Don't rotate more, keep the rotated result
                    snap += 5;

                if (mUsingFrontCamera) {
                    // Front camera rotates the other way
                    totalRotation = (360 - snap) % 360 + cameraOrientation;
                    totalRotation %= 360;
                } else {
                    // Example: a snap of 90 on a back camera mounted at 90 gives 180.
                    totalRotation = (snap + cameraOrientation) % 360;
                }

                // The field starts at 1000, outside 0..359, so the first computed rotation is
                // always sent.
                if (totalRotation != mTotalRotation)
                    setVideoRotateCapturedFrames(totalRotation, snap);

                mTotalRotation = totalRotation;
            }

            lastOrientation = orientation;
            lastOrientationTs = timestamp;
        }
    }

    private native byte[] sendRequest(int type, byte[] marshall);
    private native String nativeGetCallId();
    private native int nativeJoinChannel(byte[] marshall, String vendor, String channelKey, String channelId, int channelGroupid);
    private native int nativeLeave();
    private native int nativeInit(Object context, String deviceId, String storageDir, String cacheDir, boolean enabledVideo);
    private native int nativeSetupVideoLocal(SurfaceView videoView, int renderOverflow);
    private native int nativeSetupVideoRemote(SurfaceView videoView, int renderOverflow, int uid);
    private native int destroy();
    private native int nativeStartEchoTest(byte[] marshall, String vendor);
    private native int nativeEnableNetworkTest(String vendor);
    private native int nativeDisableNetworkTest();
    private native int nativeSetParameters(String param);
    private native String nativeGetParameters(String param);
    private native int nativeStopEchoTest();
    private native int nativeSetProfile(String param, boolean encrypt);
    private native String nativeGetProfile();
    private static native String nativeGetChatEngineVersion();
    private static native String nativeGetSdkVersion();
    private native int nativeNotifyNetworkChange(int networkType);
    private native int nativeReleaseSource();
    private native int nativeComplain(String param);
    private native int nativeRate(String callId, int rate);
    private native String nativeMakeQualityReportUrl(String callId, String vendor, int groupId, int uid, int voipid);
    private native int nativeLog(int level, String msg);

    /**
     * Stops the orientation and signal listeners first so that no callback reaches the native side
     * after destroy. A failure to stop the telephony listener is swallowed.
     */
    private void destroyInstance() {
        orientationListener.disable();
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneStateLinstner, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {

        }
        destroy();
    }

    /**
     * Device ids beginning with one prefix, apart from a narrower sub-prefix, get MODE_NORMAL;
     * every other device gets MODE_IN_COMMUNICATION. The id comes from getDeviceId, so the match
     * is on lowercase text.
     */
    private int determineCallMode() {
        String deviceId = getDeviceId();
        // some Xiaomi models use the normal audio mode
        if (deviceId.startsWith("xiaomi/201") && !deviceId.startsWith("xiaomi/20148")) {
            logInfo("call mode: NORMAL");
            return AudioManager.MODE_NORMAL;
        }
        logInfo("call mode: COMMUNICATION");
        return AudioManager.MODE_IN_COMMUNICATION;
    }

    protected String getRandomUUID() {
        // UUID text without its four hyphens: 32 hex characters.
        return UUID.randomUUID().toString().replace("-","");
    }

    /**
     * Throws AgoraCameraAccessException when video is off; otherwise passes the limit through
     * setParameters.
     */
    public int setVideoMaxBitrate(int max) throws AgoraCameraAccessException {
        checkCameraGranted();
        if (!mVideoEnabled)
            return -1;
        return setParameters(String.format("{\"audioEngine\": {\"setMaxVideoBitrate\": {\"maxVideoBitrate\": %d}}}", max));
    }

    /**
     * Unlike the bitrate, the frame rate goes through setProfile with encrypt set to true.
     */
    public int setVideoMaxFrameRate(int rate) throws AgoraCameraAccessException {
        checkCameraGranted();
        if (!mVideoEnabled)
            return -1;
        return setProfile(String.format("{\"audioEngine\": {\"maxVideoFrameRate\": %d}}", rate), true);
    }

    /**
     * Writes the same flag to both the mediaSdk and the audioEngine sections. Disabling never
     * throws and returns -1 when video is off.
     */
    @Deprecated
    public int enableLocalVideo(boolean enabled) throws AgoraCameraAccessException {
        if (enabled)
            checkCameraGranted();
        if (!mVideoEnabled)
            return -1;
        return setParameters(String.format("{\"mediaSdk\":{\"enableLocalVideo\":%b},\"audioEngine\": {\"video\": {\"enableLocal\": %b}}}", enabled, enabled));
    }

    /**
     * The mediaSdk side takes the inverse flag: enabling sends muteVideo false together with
     * enableLocalVideoSend true. There is no mVideoEnabled gate when disabling.
     */
    public int enableLocalVideoSend(boolean enabled) throws AgoraCameraAccessException {
        if (enabled)
            checkCameraGranted();
        return setParameters(String.format("{\"mediaSdk\":{\"muteVideo\":%b}, \"audioEngine\": {\"video\": {\"enableLocalVideoSend\": %b}}}", !enabled, enabled));
    }

    /**
     * Enabling and disabling go to different keys: start uses mediaSdk startCapture, while stop
     * uses audioEngine enableLocalVideoCapture false.
     */
    public int enableLocalVideoCapture(boolean enabled) throws AgoraCameraAccessException {
        if (enabled)
            checkCameraGranted();

        if (enabled)
            return setParameters(String.format("{\"mediaSdk\": {\"startCapture\": %b}}", enabled));
        else
            return setParameters(String.format("{\"audioEngine\": {\"video\": {\"enableLocalVideoCapture\": %b}}}", enabled));
    }

    /**
     * Also called with false by setupLocalVideo before a new view is attached.
     */
    public int enableLocalVideoRender(boolean enabled) throws AgoraCameraAccessException {
        if (enabled)
            checkCameraGranted();
        return setParameters(String.format("{\"audioEngine\": {\"video\": {\"enableLocalVideoRender\": %b}}}", enabled));
    }

    /**
     * channelGroupId is sent as the uid field, widened to unsigned by the mask.
     */
    public int enableRemoteVideo(boolean enabled, int channelGroupId) throws AgoraCameraAccessException {
        if (enabled)
            checkCameraGranted();
        if (!mVideoEnabled)
            return -1;
        // Masking with 0xFFFFFFFFL turns the signed int into a long holding its unsigned value, so
        // -1 prints as 4294967295 and not as -1.
        return setParameters(String.format("{\"audioEngine\": {\"video\": {\"enableRemoteVideoByUid\": %b, \"uid\":%d}}}", enabled, channelGroupId & 0xFFFFFFFFL));
    }

    public void switchView(int uid) {
        // The uid is sent as switchViewIndex without unsigned masking.
        setParameters(String.format("{\"audioEngine\": {\"video\": {\"switchView\": true, \"switchViewIndex\": %d}}}", uid));
    }

    public void switchView(int uid1, int uid2) {
        // Both uids are masked to their unsigned values before formatting.
        setParameters(String.format("{\"audioEngine\": {\"video\": {\"switchViewByUid\": true, \"first\": %d, \"second\": %d}}}", uid1 & 0xFFFFFFFFL, uid2 & 0xFFFFFFFFL));
    }

    public String makeQualityReportUrl(String channelId, String callId, int channelGroupid) {
        // Fills the last two native arguments with 0; the overload below supplies a uid in the
        // fourth.
        return nativeMakeQualityReportUrl(channelId, callId, channelGroupid, 0, 0);
    }

    public String makeQualityReportUrl(String channelId, String callId, int channelGroupid, int uid) {
        return nativeMakeQualityReportUrl(channelId, callId, channelGroupid, uid, 0);
    }

    protected int getNetworkType() {
        // Returns -1 without ACCESS_NETWORK_STATE; otherwise defers to Connectivity.
        return checkAccessNetworkState() ? Connectivity.getNetworkType(mContext) : -1;
    }

    /**
     * Walks all interfaces except those whose names start with "usb". It returns the first
     * non-loopback IPv4 address packed into an int, or 0 when none is found or enumeration throws.
     */
    protected int getLocalHost() {
        int s_addr = 0;
        List<NetworkInterface> netInterfaces = null;
        try {
            netInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface netInterface : netInterfaces) {
                if (netInterface.getName().startsWith("usb")) { // filter USB interface
                    continue;
                }
                List<InetAddress> inetAddresses = Collections.list(netInterface.getInetAddresses());
                for (InetAddress inetAddress : inetAddresses) {
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        byte[] addr = inetAddress.getAddress();
                        if (addr != null && addr.length >= 4) {
                            // first IPv4 address, first octet in the lowest byte
                            s_addr = (addr[0] & 0xFF)  | (addr[1] & 0xFF) << 8 | (addr[2] & 0xFF)  << 16 | (addr[3] & 0xFF) << 24;
                            return s_addr;
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return s_addr;
    }

    protected byte[] getNetworkInfo() {
        // Returns null without ACCESS_NETWORK_STATE, otherwise the marshalled snapshot.
        MediaNativeReq.MediaNetworkInfo networkInfo = doGetNetworkInfo();
        return networkInfo != null ? networkInfo.marshall() : null;
    }

    /**
     * Builds a snapshot of the active network: its type and subtype, then either the Wi-Fi SSID,
     * BSSID, RSSI and level, or the cellular RSSI, level and ASU from the phone state listener. It
     * returns null only when network state access is denied.
     */
    private MediaNativeReq.MediaNetworkInfo doGetNetworkInfo() {
        if (!checkAccessNetworkState())
            return null;

        MediaNativeReq.MediaNetworkInfo info = new MediaNativeReq.MediaNetworkInfo();
        NetworkInfo activeInfo = Connectivity.getNetworkInfo(mContext);
        info.networkType = Connectivity.getNetworkType(activeInfo);
        if (activeInfo != null) {
            info.networkSubtype = activeInfo.getSubtype();
        }
        // 2: wifi
        if (info.networkType == 2) {
            // Without ACCESS_WIFI_STATE the Wi-Fi fields are set to empty strings and zeros
            // instead of being read.
            if (!checkAccessWifiState()) {
                info.ssid = "";
                info.bssid = "";
                info.rssi = 0;
                info.signalLevel = 0;
                return info;
            }

            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null) {
                String bssid = wifiInfo.getBSSID();
                if (bssid == null)
                    bssid = "";
                // getSSID wraps names in double quotes, so "home" with its quotes becomes home.
                // The BSSID gets the same treatment after a null is replaced with an empty string.
                info.ssid = wifiInfo.getSSID().replace("\"", "");
                info.bssid = bssid.replace("\"", "");
                info.rssi = wifiInfo.getRssi();
                // Buckets the RSSI into 5 levels, 0 through 4.
                info.signalLevel = WifiManager.calculateSignalLevel(info.rssi, 5);
            }
        } else {
            if (mPhoneStateLinstner != null) {
                // Cellular readings are 0 until the listener has received a SignalStrength.
                info.rssi = mPhoneStateLinstner.getRssi();
                info.signalLevel = mPhoneStateLinstner.getLevel();
                info.asu = mPhoneStateLinstner.getAsuLevel();
            } else {
                //check(ACCESS_COARSE_LOCATION)
                int status = mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                if (status == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }

        return info;
    }

    public String getCallId() {
        return nativeGetCallId();
    }

    /**
     * Stores the vendor and takes a network snapshot. Receivers and the Wi-Fi lock are engaged
     * before the native join so routing and connectivity changes during the join are seen. With
     * video on it selects the front camera when one exists; a camera failure is logged and does
     * not stop the join.
     */
    public int joinChannel(String vendor, String channelKey, String channelId, int channelGroupId) {
        mVendor = vendor;
        MediaNativeReq.MediaAppContext context = createAppContext();
        doMonitorSystemEvent(context);

        if (mVideoEnabled) {
            // set default camera
            int index = selectFrontCamera();

            try {
                setVideoCamera(index);
            } catch (AgoraCameraAccessException ex) {
                Log.e(TAG, "set video camera failed", ex);
                // ignore
            }
        }

        // The marshalled app context carries the network snapshot, which may be null.
        return nativeJoinChannel(context.marshall(), vendor, channelKey, channelId, channelGroupId);
    }

    public int leaveChannel() {
        // Monitoring stops before the native leave.
        doStopMonitorSystemEvent();

        return nativeLeave();
    }

    /**
     * Engages the same monitoring as joinChannel but starts the native echo test instead.
     */
    public int startEchoTest(String vendor) {
        mVendor = vendor;
        MediaNativeReq.MediaAppContext context = createAppContext();
        doMonitorSystemEvent(context);
        return nativeStartEchoTest(context.marshall(), vendor);
    }

    public int stopEchoTest() {
        return nativeStopEchoTest();
    }

    /**
     * Registers the receivers that monitor* created, skipping any that are null. It requests the
     * Bluetooth headset profile proxy, whose service listener fills mBluetoothProfile later. It
     * takes the Wi-Fi lock only on Wi-Fi, with permission, and after enableHighPerfWifiMode(true).
     */
    private void doMonitorSystemEvent(MediaNativeReq.MediaAppContext context) {
        if (mHeadsetBroadcastReceiver != null)
            mContext.registerReceiver(mHeadsetBroadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if (mConnectionBroadcastReceiver != null)
            mContext.registerReceiver(mConnectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (mBluetoothHeadsetBroadcastListener != null) {
            // Bluetooth profile monitoring needs API 11 or later; older devices skip it entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBtAdapter != null) {
                    // Asynchronous: mBluetoothProfile stays null until onServiceConnected runs.
                    mBtAdapter.getProfileProxy(mContext, mBluetoothHeadsetListener, BluetoothProfile.HEADSET);
                }
                // One receiver covers headset connection changes, headset audio changes and SCO
                // audio state updates.
                IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
                filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

                mContext.registerReceiver(mBluetoothHeadsetBroadcastListener, filter);
            }
        }

        // 2: wifi
        if (context.networkInfo != null && context.networkInfo.networkType == 2 &&
                mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Per the existing comment, 2 is Wi-Fi; the lock is acquired only if it was created
            // beforehand.
            if (mWifiLock != null) {
                mWifiLock.acquire();
                logInfo("hp connection mode detected");
            }
        }
    }

    private boolean checkAccessNetworkState() {
        return mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessWifiState() {
        return mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * networkInfo is null when network state access is denied.
     */
    private MediaNativeReq.MediaAppContext createAppContext() {
        MediaNativeReq.MediaAppContext info = new MediaNativeReq.MediaAppContext();
        info.networkInfo = doGetNetworkInfo();
        return info;
    }

    /**
     * Undoes doMonitorSystemEvent. Each unregister sits in its own try, because unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered and one failure must
     * not skip the rest.
     */
    private void doStopMonitorSystemEvent() {
        try {
            // Forgets the wired headset state before unregistering, so it has to be reported again
            // after the next registration.
            mHeadsetRouting = -1;

            if (mHeadsetBroadcastReceiver != null) {
                mContext.unregisterReceiver(mHeadsetBroadcastReceiver);
            }
        }
        catch(IllegalArgumentException e)
        {
            /* no worries*/
        }

        try {
            mIsBluetoothHeadsetPluggedIn = false;

            if (mBluetoothHeadsetBroadcastListener != null) {
                // Closes the profile proxy before unregistering the receiver; the Bluetooth flag
                // was already cleared above.
                if (mBtAdapter != null)
                    mBtAdapter.closeProfileProxy(BluetoothHeadset.HEADSET, mBluetoothProfile);
                mContext.unregisterReceiver(mBluetoothHeadsetBroadcastListener);
            }
        }
        catch(IllegalArgumentException e)
        {
            /* no worries*/
        }

        try {
            if (mConnectionBroadcastReceiver != null) {
                mContext.unregisterReceiver(mConnectionBroadcastReceiver);
            }
        }
        catch(IllegalArgumentException e)
        {
            /* no worries*/
        }

        // Releases only a held lock, so calling this without a prior acquire is harmless.
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
            logInfo("hp connection mode ended");
        }
    }

    /**
     * INTERNET, RECORD_AUDIO and MODIFY_AUDIO_SETTINGS are always required; CAMERA only when video
     * is on.
     */
    private void checkVoipPermissions() {
        // check permissions
        checkVoipPermissions(Manifest.permission.INTERNET);
        checkVoipPermissions(Manifest.permission.RECORD_AUDIO);
        checkVoipPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        if (mVideoEnabled)
            checkVoipPermissions(Manifest.permission.CAMERA);
    }

    private void checkCameraGranted() throws AgoraCameraAccessException {
        // Every camera-related public method calls this first, so with video off they throw
        // instead of returning -1.
        if (!mVideoEnabled)
            throw new AgoraCameraAccessException("Cannot access camera service. Please enable video and grant Camera Permission");
    }

    private void checkVoipPermissions(String perm) {
        // Throws a SecurityException naming the permission.
        if (mContext.checkCallingOrSelfPermission(perm)
                != PackageManager.PERMISSION_GRANTED) {
            String msg = perm + " is not granted";
            throw new SecurityException(msg);
        }
    }

    public void logDebug(String msg) {
        // Each helper forwards to nativeLog with its level.
        nativeLog(LogLevel.Debug, msg);
    }

    public void logInfo(String msg) {
        nativeLog(LogLevel.Info, msg);
    }

    public void logWarning(String msg) {
        nativeLog(LogLevel.Warning, msg);
    }

    public void logError(String msg) {
        nativeLog(LogLevel.Error, msg);
    }

    /**
     * Turns an event code and its payload into handler calls. With no handler every event is
     * dropped. Codes with a payload are decoded into a matching MediaNativeReq type first; plain
     * error codes pass the code itself to onError.
     */
    protected void onEvent(int type, byte[] data, String buffer) {
        if (mHandler == null) {
            return;
        }

        switch (type) {
            case 1001:
            case 1003:
            case 1004:
                mHandler.onError(type);
                break;
            case 1002: // audio engine loaded
                // Output routing is set up before the handler hears the engine is ready, so the
                // handler sees the final route.
                setupAudioOutput();
                mHandler.onLoadAudioEngineSuccess();
                break;

            case 1005:
                mHandler.onCameraReady();
                break;

            case 10002:
            case 10003:
            case 11002:
            case 11003:
            case 11004:
            case 12002:
            case 12003:
                mHandler.onError(type);
                break;

            case 11001: // channel created
                MediaNativeReq.MediaResSetupTime resTime = new MediaNativeReq.MediaResSetupTime();
                resTime.unmarshall(data);
                mHandler.onLogEvent(0, "Create channel success, elapsed " + resTime.elapsed + " ms");
                break;

            case 13001: // channel joined
                MediaNativeReq.PMediaResJoinMedia resJoinMedia = new MediaNativeReq.PMediaResJoinMedia();
                resJoinMedia.unmarshall(data);

                // Distinguishes the first join from a later rejoin of the same channel.
                if (resJoinMedia.firstSuccess) {
                    Log.i("Join Success Event", "SESSION_ESTABLISHED");
                    mHandler.onJoinSuccess(resJoinMedia.channel, resJoinMedia.uid, resJoinMedia.elapsed);
                } else {
                    mHandler.onRejoinSuccess(resJoinMedia.channel, resJoinMedia.uid, resJoinMedia.elapsed);
                }
                break;

            case 13002:
            case 13003:
            case 13004:
            case 13005:
                mHandler.onError(type);
                break;

            case 13006: // session ended
                // Returns the audio mode to normal before decoding the final stats.
                getAudioManager().setMode(AudioManager.MODE_NORMAL);
                MediaNativeReq.PMediaResUpdateSessionStats lastStats = new MediaNativeReq.PMediaResUpdateSessionStats();
                lastStats.unmarshall(data);
                udpateSessionStats(lastStats);
                // The handler gets the shared stats object, which later updates overwrite in
                // place.
                mHandler.onLeaveChannel(getVoipStats());
                break;

            case 14008:
                mHandler.onConnectionLost();

                break;

            case 13007:
                // Reports only the quality field of the payload.
                MediaNativeReq.PMediaResNetworkQuality resNetworkQuality = new MediaNativeReq.PMediaResNetworkQuality();
                resNetworkQuality.unmarshall(data);
                mHandler.onNetworkQuality(resNetworkQuality.quality);
                break;

            case 1101:
                MediaNativeReq.PMediaResTransportQuality resq = new MediaNativeReq.PMediaResTransportQuality();
                resq.unmarshall(data);
                // One payload type serves both media; the isAudio flag picks the callback.
                if (resq.isAudio) {
                    mHandler.onAudioTransportQuality(resq.peer_uid, resq.delay, resq.jitter, resq.lost);
                } else {
                    mHandler.onVideoTransportQuality(resq.peer_uid, resq.delay, resq.jitter, resq.lost);
                }
                break;

            case 1102:
                MediaNativeReq.PMediaResAudioQuality resAudioQuality = new MediaNativeReq.PMediaResAudioQuality();
                resAudioQuality.unmarshall(data);
                mHandler.onAudioQuality(resAudioQuality.peer_uid, resAudioQuality.quality, resAudioQuality.delay, resAudioQuality.jitter, resAudioQuality.lost, resAudioQuality.lost2);
                break;

            case 13013:
                MediaNativeReq.PMediaResUserEvent resUserEvent = new MediaNativeReq.PMediaResUserEvent();
                resUserEvent.unmarshall(data);
                mHandler.onUserJoined(resUserEvent.uid, resUserEvent.elapsed);
                break;

            case 13008:
                MediaNativeReq.PMediaResUserEvent resUserEventOffline = new MediaNativeReq.PMediaResUserEvent();
                resUserEventOffline.unmarshall(data);
                mHandler.onUserOffline(resUserEventOffline.uid);
                break;

            case 13014:
                MediaNativeReq.PMediaResUserMuteState muteAudioState = new MediaNativeReq.PMediaResUserMuteState();
                muteAudioState.unmarshall(data);
                mHandler.onUserMuteAudio(muteAudioState.uid, muteAudioState.muted);
                break;

            case 13015:
                MediaNativeReq.PMediaResUserMuteState muteVideoState = new MediaNativeReq.PMediaResUserMuteState();
                muteVideoState.unmarshall(data);
                mHandler.onUserMuteVideo(muteVideoState.uid, muteVideoState.muted);
                break;

            case 100: // LOG
                // Per the existing comment, code 100 carries log text.
                sendLogEvent(data);
                break;

            case 13010: // session stats updated
                MediaNativeReq.PMediaResUpdateSessionStats stats = new MediaNativeReq.PMediaResUpdateSessionStats();
                stats.unmarshall(data);

                udpateSessionStats(stats);

                // Stats are merged first so the handler sees the new values, then the last-mile
                // quality is reported separately.
                mHandler.onUpdateSessionStats(getVoipStats());
                mHandler.onNetworkQuality(stats.lastmileQuality);
                break;

            case 1104:
                // The remaining codes are handed to the private decoders below.
                onAudioEngineEvent(data);
                break;
            case 14000:
                mHandler.onRecapStat(data);
                break;
            case 14001:
                onSpeakersReport(data);
                break;
            case 13016:
                onSwitchResolutionResponse(data);
                break;
            case 14002:
                onFirstRemoteVideoFrame(data);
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
            case 14006:
                onLocalAudioRecorderException(data);
                break;
            case 14007:
                onFirstRemoteVideoDecoded(data);
                break;
            case 13017:
                onUserBitrateChanged(data);
                break;
            default:
                // Unknown codes are silently ignored.
                break;
        }
    }

    /**
     * Reports which user's stream changed to or from low bitrate.
     */
    private void onUserBitrateChanged(byte[] data) {
        MediaNativeReq.MediaEvtUserBitrateChanged payload = new MediaNativeReq.MediaEvtUserBitrateChanged();
        payload.unmarshall(data);
        mHandler.onUserBitrateChanged(payload.uid, payload.lowbitted);
    }

    /**
     * Reports the uid, the current bitrate and the result code.
     */
    private void onSwitchResolutionResponse(byte[] data) {
        MediaNativeReq.MediaEvtSwitchResolutionRes payload = new MediaNativeReq.MediaEvtSwitchResolutionRes();
        payload.unmarshall(data);
        mHandler.onSwitchResolutionResponse(payload.uid, payload.curBitrate, payload.code);
    }

    /**
     * Passes the view id, uid, frame size and elapsed time through unchanged.
     */
    private void onFirstRemoteVideoFrame(byte[] data) {
        MediaNativeReq.PFirstRemoteVideoFrame pFirstRemoteVideoFrame = new MediaNativeReq.PFirstRemoteVideoFrame();
        pFirstRemoteVideoFrame.unmarshall(data);
        mHandler.onFirstRemoteVideoFrame(
                pFirstRemoteVideoFrame.view,
                pFirstRemoteVideoFrame.uid,
                pFirstRemoteVideoFrame.width,
                pFirstRemoteVideoFrame.height,
                pFirstRemoteVideoFrame.elapsed);
    }

    private void onAudioEngineEvent(byte[] data) {
        MediaNativeReq.PAudioEngineEvent pAudioEngineEvent = new MediaNativeReq.PAudioEngineEvent();
        pAudioEngineEvent.unmarshall(data);
        mHandler.onAudioEngineEvent(pAudioEngineEvent.code);
    }

    /**
     * Passes sent bytes, frames, QP, RTT and loss through unchanged.
     */
    private void onLocalVideoStat(byte[] data) {
        MediaNativeReq.PLocalVideoStat pLocalVideoStat = new MediaNativeReq.PLocalVideoStat();
        pLocalVideoStat.unmarshall(data);
        mHandler.onLocalVideoStat(pLocalVideoStat.sentBytes,
                pLocalVideoStat.sentFrames,
                pLocalVideoStat.sentQP,
                pLocalVideoStat.sentRtt,
                pLocalVideoStat.sentLoss);
    }

    private void onRemoteVideoStat(byte[] data) {
        MediaNativeReq.PRemoteVideoStat pRemoteVideoStat = new MediaNativeReq.PRemoteVideoStat();
        pRemoteVideoStat.unmarshall(data);
        // Records whose uid is 0 are dropped without a callback.
        if (pRemoteVideoStat.uid != 0)
            mHandler.onRemoteVideoStat(pRemoteVideoStat.uid,
                    pRemoteVideoStat.frameCount,
                    pRemoteVideoStat.delay,
                    pRemoteVideoStat.receivedBytes,
                    pRemoteVideoStat.width,
                    pRemoteVideoStat.height);
    }

    /**
     * Passes the local frame size and elapsed time through.
     */
    private void onFirstLocalVideoFrame(byte[] data) {
        MediaNativeReq.PFirstLocalVideoFrame pFirstLocalVideoFrame = new MediaNativeReq.PFirstLocalVideoFrame();
        pFirstLocalVideoFrame.unmarshall(data);
        mHandler.onFirstLocalVideoFrame(
                pFirstLocalVideoFrame.width,
                pFirstLocalVideoFrame.height,
                pFirstLocalVideoFrame.elapsed
        );
    }

    private void onFirstRemoteVideoDecoded(byte[] data) {
        MediaNativeReq.PFirstRemoteVideoDecoded pFirstRemoteVideoDecoded = new MediaNativeReq.PFirstRemoteVideoDecoded();
        pFirstRemoteVideoDecoded.unmarshall(data);
        mHandler.onFirstRemoteVideoDecoded(
                pFirstRemoteVideoDecoded.uid,
                pFirstRemoteVideoDecoded.width,
                pFirstRemoteVideoDecoded.height,
                pFirstRemoteVideoDecoded.elapsed
        );
    }

    /**
     * Only the elapsed time reaches the handler.
     */
    private void onLocalAudioRecorderException(byte[] data) {
        MediaNativeReq.MediaEvtAudioRecorderException payload = new MediaNativeReq.MediaEvtAudioRecorderException();
        payload.unmarshall(data);
        mHandler.onAudioRecorderException(payload.elapsed);
    }

    /**
     * A null payload is ignored. An empty speaker list is reported as a null array, together with
     * the mix volume.
     */
    private void onSpeakersReport(byte[] data) {
        if (data != null) {
            MediaNativeReq.PMediaResSpeakersReport resVolumes = new MediaNativeReq.PMediaResSpeakersReport();
            resVolumes.unmarshall(data);
            if (resVolumes.speakers != null && resVolumes.speakers.length > 0) {
                IAudioEventHandler.SpeakerInfo[] infos = new IAudioEventHandler.SpeakerInfo[resVolumes.speakers.length];
                for (int i = 0; i < resVolumes.speakers.length; i++) {
                    infos[i] = new IAudioEventHandler.SpeakerInfo();
                    infos[i].uid = resVolumes.speakers[i].uid;
                    infos[i].volume = resVolumes.speakers[i].volume;
                }

                mHandler.onSpeakersReport(infos, resVolumes.mixVolume);
            } else {
                mHandler.onSpeakersReport(null, resVolumes.mixVolume);
            }
        }
    }

    private void sendLogEvent(byte[] data) {
        try {
            // ISO-8859-1 maps each byte to one char, so any byte sequence decodes without loss.
            String msg = new String(data, "ISO-8859-1");
            mHandler.onLogEvent(0, msg);
        } catch (UnsupportedEncodingException e) {

        }
    }

    protected ActivityManager getActivityManager() {
        return (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    protected AudioManager getAudioManager() {
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Throws when video is off. Local rendering is turned off before the new view is attached. A
     * null canvas detaches the local view in adaptive mode.
     */
    public synchronized void setupLocalVideo(VideoCanvas canvas) throws AgoraCameraAccessException {
        checkCameraGranted();

        enableLocalVideoRender(false);

        localCanvas = canvas;

        if (canvas != null) {
            nativeSetupVideoLocal(canvas.view, canvas.renderOverflow);
        } else {
            nativeSetupVideoLocal(null, RenderMode.RenderModeAdaptive);
        }
    }

    /**
     * Throws when video is off; otherwise attaches the canvas view for the canvas uid.
     */
    public synchronized void setupRemoteVideo(VideoCanvas canvas) throws AgoraCameraAccessException {
        checkCameraGranted();

        if (canvas != null) {
            nativeSetupVideoRemote(canvas.view, canvas.renderOverflow, canvas.uid);
        } else {
            nativeSetupVideoRemote(null, RenderMode.RenderModeAdaptive, canvas.uid);
        }
    }

    public synchronized void releaseResource() {
        nativeReleaseSource();
    }

    /**
     * Returns -1 with video off; otherwise asks the engine to stop every remote stream.
     */
    public int stopAllRemoteVideo() {
        if (!mVideoEnabled)
            return -1;
        return setParameters(String.format("{\"audioEngine\": {\"video\": {\"stopAllRemoteVideo\": %b}}}", true));
    }

    public int stopRemoteVideo(int remoteUid) {
        if (!mVideoEnabled)
            return -1;
        // The uid is masked to its unsigned value.
        return setParameters(String.format("{\"audioEngine\": {\"video\": {\"stopRemoteVideoByUid\": %d} } }", remoteUid & 0xFFFFFFFFL));
    }

    /**
     * The channel for profile settings, as opposed to the runtime parameters of setParameters.
     */
    public int setProfile(String profile, boolean encrypt) {
        return nativeSetProfile(profile, encrypt);
    }

    public int enableLogCallback() {
        // Sent as an encrypted profile setting.
        return setProfile("{\"mediaSdk\":{\"logCallback\":true}}", true);
    }

    public int setLogFile(String filepath) {
        // The path is placed between quotes in the JSON unchanged.
        return setProfile(String.format("{\"mediaSdk\":{\"logFile\":\"%s\"}}", filepath), true);
    }

    public String getProfile() {
        return nativeGetProfile();
    }

    /**
     * Nearly every setter funnels through here; the return value is the native result.
     */
    public int setParameters(String param) {
        return nativeSetParameters(param);
    }

    public String getParameters(String param) {
        return nativeGetParameters(param);
    }

    public static String getChatEngineVersion() {
        return nativeGetChatEngineVersion();
    }

    public static String getSdkVersion() {
        return nativeGetSdkVersion();
    }

    /**
     * Lazily creates the single stats object shared by all callbacks.
     */
    public IAudioEventHandler.SessionStats getVoipStats() {
        if (mVoipStats == null) {
            mVoipStats = new IAudioEventHandler.SessionStats();
        }
        return mVoipStats;
    }

    /**
     * Merges a native stats record into the shared object. Example: 2550 for CPU usage becomes
     * 25.5 percent.
     */
    public synchronized void udpateSessionStats(MediaNativeReq.PMediaResUpdateSessionStats lastStats) {
        IAudioEventHandler.SessionStats voipStats = getVoipStats();
        voipStats.totalDuration = lastStats.totalDuration;
        // Byte counts and bitrates are the sums of the transmit and receive directions.
        voipStats.totalBytes = lastStats.totalTxBytes + lastStats.totalRxBytes;
        voipStats.KBitRate = lastStats.txKBitRate + lastStats.rxKBitRate;
        // The reported delay includes the jitter: 40 ms delay plus 10 ms jitter reads as 50.
        voipStats.lastmileDelay = lastStats.lastmileDelay + lastStats.lastmileJitter;
        voipStats.lastmileLost = lastStats.lastmileLost;
        voipStats.lastmileQuality = lastStats.lastmileQuality;
        voipStats.cpuTotalUsage = lastStats.cpuTotalUsage / 100.0; // percentage
        voipStats.cpuAppUsage = lastStats.cpuAppUsage / 100.0;
    }

    /**
     * With READ_EXTERNAL_STORAGE the path is /sdcard/ followed by the package name; otherwise it
     * logs and returns null. It also returns null when no context is set.
     */
    private String getAppStorageDir() {
        if (mContext != null) {
            if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return "/sdcard/" + mContext.getApplicationInfo().packageName;
            else
                logDebug("read external storage is not granted");
        }
        return null;
    }

    /**
     * Applies a routing request while respecting attached headsets. Bluetooth wins over a wired
     * headset, and a wired headset wins over speaker requests when mPreferHeadset is set. Requests
     * that are held back are still remembered, so a later Default restores them. An unknown value
     * returns -1 and changes nothing.
     */
    public int setAudioOutputRouting(int routing) {
        logInfo(String.format("setAudioOutputRouting to %d headset %s bt %s", routing,
                mHeadsetRouting == -1 ? "OFF" : "ON",
                mIsBluetoothHeadsetPluggedIn ? "ON" : "OFF"));
        int ret = -1;
        switch (routing) {
            case AudioOutputRouting.HeadsetBluetooth:
                mIsBluetoothHeadsetPluggedIn = true;
                doSetAudioOutputRouting(routing);
                // The engine is told Headset (0), not HeadsetBluetooth, while the platform side is
                // switched to Bluetooth SCO.
                ret = setParameters(String.format("{\"audioEngine\":{\"audioOutputRouting\":%d}}", AudioOutputRouting.Headset));
                break;

            case AudioOutputRouting.Headset:
            case AudioOutputRouting.HeadsetOnly:
                // Stored even when not applied, so it can be reapplied after Bluetooth
                // disconnects.
                mHeadsetRouting = routing;

                if (mIsBluetoothHeadsetPluggedIn) {
                    ret = 0; // ignore plugged in
                } else {
                    doSetAudioOutputRouting(routing);
                    ret = setParameters(String.format("{\"audioEngine\":{\"audioOutputRouting\":%d}}", routing));
                }
                break;

            case AudioOutputRouting.Earpiece:
            case AudioOutputRouting.Speakerphone:
            case AudioOutputRouting.Loudspeaker:
                // Saved first so that a later Default request restores it. Example: choosing
                // speaker while a wired headset is in with preferHeadset on returns 0; unplugging
                // later sends Default, and the speaker comes on.
                mAudioOutputRouting = routing;
                if (mPreferHeadset && (mIsBluetoothHeadsetPluggedIn || mHeadsetRouting != -1)) {
                    ret = 0; // ignore audio routing
                    break;
                }

                doSetAudioOutputRouting(routing);
                ret = setParameters(String.format("{\"audioEngine\":{\"audioOutputRouting\":%d}}", routing));
                break;

            case -1:
                // Clears both headset states and reapplies the saved choice, initially Earpiece.
                mIsBluetoothHeadsetPluggedIn = false;
                mHeadsetRouting = -1;
                doSetAudioOutputRouting(mAudioOutputRouting);
                ret = setParameters(String.format("{\"audioEngine\":{\"audioOutputRouting\":%d}}", mAudioOutputRouting));
                break;
        }

        return ret;
    }

    /**
     * Bluetooth turns the speakerphone off, mutes the voice-call stream and starts SCO only if it
     * is not already on. Any other value stops SCO if it is on, unmutes the voice-call stream and
     * turns the speakerphone on only for Speakerphone.
     */
    private void doSetAudioOutputRouting(int routing) {
        AudioManager am = getAudioManager();

        if (routing == AudioOutputRouting.HeadsetBluetooth) {
            logInfo("BLUETOOTH " + am.isBluetoothScoOn());

            am.setSpeakerphoneOn(false);

            am.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);

            if (!am.isBluetoothScoOn()) {
                am.startBluetoothSco();
                am.setBluetoothScoOn(true);
            }
        } else {
            if (am.isBluetoothScoOn()) {
                am.setBluetoothScoOn(false);
                am.stopBluetoothSco();
            }

            am.setSpeakerphoneOn(routing == AudioOutputRouting.Speakerphone);
            am.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
        }
    }

    /**
     * While Bluetooth is active the wired state is only recorded, so
     * notifyBluetoothDeviceEvent(false, ...) can apply it later; otherwise it is routed at once.
     */
    public void notifyHeadsetEvent(int newState) {
        if (mIsBluetoothHeadsetPluggedIn)
            mHeadsetRouting = newState;
        else
            setAudioOutputRouting(newState);
    }

    /**
     * Runs when the engine reports it has loaded. A connected Bluetooth headset is tried first.
     * With no wired headset it keeps whatever the speakerphone currently is, recording it as
     * Speakerphone or Earpiece; otherwise it reapplies the wired headset routing.
     */
    private int setupAudioOutput() {
        AudioManager am = getAudioManager();
        boolean speakerPhoneOn = am.isSpeakerphoneOn();

        if (notifyBluetoothDeviceEvent(true, null)) {
            return 0;
        }

        if (mHeadsetRouting == -1) {
            mAudioOutputRouting = speakerPhoneOn ? AudioOutputRouting.Speakerphone : AudioOutputRouting.Earpiece;
            return setAudioOutputRouting(mAudioOutputRouting);
        }

        return setAudioOutputRouting(mHeadsetRouting);
    }

    public int muteAudio(boolean mute) {
        // Sends the literal true or false JSON for the local audio mute.
        return mute ? setParameters("{\"mediaSdk\":{\"muteAudio\":true}}"): setParameters("{\"mediaSdk\":{\"muteAudio\":false}}");
    }

    public int muteVideo(boolean mute) {
        // Returns -1 if the camera check throws, which happens only when unmuting with video off.
        int ret = -1;
        try {
            ret = enableLocalVideoSend(!mute);
        } catch (AgoraCameraAccessException ex) {
            // ignore
        }
        return ret;
    }

    public int mutePeersAudio(boolean mute) {
        // Mutes or unmutes every remote audio stream through one mediaSdk flag.
        return mute ? setParameters("{\"mediaSdk\":{\"mutePeersAudio\":true}}"): setParameters("{\"mediaSdk\":{\"mutePeersAudio\":false}}");
    }

    public int mutePeersVideo(boolean mute) {
        // Same as above for remote video.
        return mute ? setParameters("{\"mediaSdk\":{\"mutePeersVideo\":true}}"): setParameters("{\"mediaSdk\":{\"mutePeersVideo\":false}}");
    }

    /**
     * Affects only speaker and earpiece requests that arrive later; the current route is left as
     * is.
     */
    public void setPreferHeadset(boolean preferHeadset) {
        mPreferHeadset = preferHeadset;
    }

    /**
     * Must be called before joinChannel for the lock to be taken on join. Without WAKE_LOCK it
     * drops any lock reference and returns false. Disabling releases a held lock and forgets it.
     * The lock is created once and reused.
     */
    public boolean enableHighPerfWifiMode(boolean enabled) {
        if (enabled) {
            if (mContext.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
                mWifiLock = null;
                return false;
            }

            if (mWifiLock == null) {
                mWifiLock = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "agora.voip.lock");
            }
        } else {
            if (mWifiLock != null && mWifiLock.isHeld()) {
                mWifiLock.release();
            }
            mWifiLock = null;
        }
        return true;
    }

    public int setLocalRenderMode(int renderMode) {
        // uid 0 addresses the local view.
        return setRemoteRenderMode(0, renderMode);
    }

    public int setRemoteRenderMode(int uid, int renderMode) {
        // The uid is masked to its unsigned value; the mode is sent as given.
        return setParameters(String.format("{\"audioEngine\": {\"setRenderMode\": {\"uid\":%d, \"renderMode\":%d}}}", uid & 0xFFFFFFFFL, renderMode));
    }

    /**
     * True maps to Speakerphone and false to Earpiece, both subject to the headset rules in
     * setAudioOutputRouting.
     */
    public int setSpeaker(boolean enabled) {
        if (enabled)
            return setAudioOutputRouting(AudioOutputRouting.Speakerphone);
        return setAudioOutputRouting(AudioOutputRouting.Earpiece);
    }

    public int enableNetworkTest(String vendor) {
        // Records the vendor, like the join and echo test paths.
        mVendor = vendor;
        return nativeEnableNetworkTest(vendor);
    }

    public int disableNetworkTest() {
        return nativeDisableNetworkTest();
    }

    /**
     * Index 1 is treated as the front camera for rotation purposes; the index is stored before the
     * engine is told.
     */
    public int setVideoCamera(int index) throws AgoraCameraAccessException {
        checkCameraGranted();
        if (!mVideoEnabled)
            return -1;
        mCameraIndex = index;
        mUsingFrontCamera = (index == 1);
        return setParameters(String.format("{\"audioEngine\": {\"video\": {\"cameraIndex\": %d} } }", index));
    }

    /**
     * Toggles between indexes 0 and 1 only when the device has more than one camera; any index
     * other than 0 switches to 0.
     */
    public void switchCamera() throws AgoraCameraAccessException {
        checkCameraGranted();
        if (Camera.getNumberOfCameras() > 1) {
            if (mCameraIndex == 0) {
                setVideoCamera(1);
            } else {
                setVideoCamera(0);
            }
        }
    }

    private int selectFrontCamera() {
        // 1 when at least two cameras exist, otherwise 0.
        return Camera.getNumberOfCameras() <= 1 ? 0 : 1;
    }

    public void notifyNetworkChange(int type) {
        // Forwards the type to the engine; no local state changes.
        nativeNotifyNetworkChange(type);
    }

    public int complain(String msg) {
        return nativeComplain(msg);
    }

    public int rate(String callId, int rating) {
        return nativeRate(callId, rating);
    }

    /**
     * On disconnect it clears the Bluetooth flag, reapplies the wired routing (or Default) and
     * returns true. On connect it needs the profile proxy, and when no device is given it takes
     * the first connected one. It returns false, with the flag cleared, when no proxy or device
     * exists.
     */
    public boolean notifyBluetoothDeviceEvent(boolean connected, BluetoothDevice device) {
        boolean ret = false;
        if (!connected) {
            // disconnected
            mIsBluetoothHeadsetPluggedIn = false;
            // With no wired headset, mHeadsetRouting is -1, which restores the saved speaker or
            // earpiece choice.
            setAudioOutputRouting(mHeadsetRouting);
            ret = true;
        } else {
            if (mBluetoothProfile == null) {
                mIsBluetoothHeadsetPluggedIn = false;
                return ret;
            }

            if (device == null) {
                // get first device
                List<BluetoothDevice> devices = mBluetoothProfile.getConnectedDevices();
                if (devices == null || devices.size() == 0) {
                    mIsBluetoothHeadsetPluggedIn = false;
                    return ret;
                }

                // Only the first connected device is used, and only for logging; routing itself
                // does not depend on which device it is.
                device = devices.get(0);
            }

            logInfo("setAudioOutputRouting to Bluetooth " + device + " " + mBluetoothProfile.isAudioConnected(device));
            setAudioOutputRouting(AudioOutputRouting.HeadsetBluetooth);
            ret = true;
        }

        return ret;
    }

    /**
     * Does nothing without the BLUETOOTH permission. Disabling or an API below 11 clears all
     * Bluetooth fields. Enabling creates the profile listener and receiver once; a second enable
     * only logs a warning. Registration itself waits for doMonitorSystemEvent.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void monitorBluetoothHeadsetEvent(boolean enabled) {
        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED)
        {
            if (!enabled)
            {
                cleanBluetoothHeadsetValues();
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                logWarning("do not support bluetooth monitoring on this device " + Build.VERSION.SDK_INT);
                cleanBluetoothHeadsetValues();
            }
            else if (mBluetoothHeadsetListener != null)
            {
                logWarning("bluetooth listener has already been setup");
            }
            else
            {
                // Keeps mBluetoothProfile in step with the headset profile service.
                mBluetoothHeadsetListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        if (profile == BluetoothHeadset.HEADSET) {
                            mBluetoothProfile = (BluetoothHeadset) proxy;
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                        if (profile == BluetoothHeadset.HEADSET) {
                            mBluetoothProfile = null;
                        }
                    }
                };

                // Given this instance, presumably to call back into it.
                mBluetoothHeadsetBroadcastListener = new BluetoothHeadsetBroadcastReceiver(this);
            }
        }
    }

    /**
     * Resets every Bluetooth field, so doMonitorSystemEvent skips Bluetooth until monitoring is
     * enabled again.
     */
    private void cleanBluetoothHeadsetValues() {
        mBluetoothProfile = null;
        mBluetoothHeadsetBroadcastListener = null;
        mBluetoothHeadsetListener = null;
        mBtAdapter = null;
        mIsBluetoothHeadsetPluggedIn = false;
    }

    /**
     * Disabling also forgets the wired headset state. Enabling leaves an existing receiver in
     * place.
     */
    public void monitorHeadsetEvent(boolean enabled) {
        if (enabled) {
            if (mHeadsetBroadcastReceiver == null)
                mHeadsetBroadcastReceiver = new HeadsetBroadcastReceiver(this);
        } else {
            mHeadsetBroadcastReceiver = null;
            mHeadsetRouting = -1;
        }
    }

    /**
     * Creates the receiver once; disabling only drops the reference.
     */
    public void monitorConnectionEvent(boolean enabled) {
        if (enabled) {
            if (mConnectionBroadcastReceiver == null)
                mConnectionBroadcastReceiver = new ConnectionChangeBroadcastReceiver(this);
        } else {
            mConnectionBroadcastReceiver = null;
        }
    }

    /**
     * Built once and cached: manufacturer/model/product/device/sdk/kernel version, lowercased.
     * determineCallMode matches on this lowercase form.
     */
    public String getDeviceId() {
        if (mDeviceId != null) {
            return mDeviceId;
        }

        String dev = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.PRODUCT
                + "/" + Build.DEVICE + "/" + Build.VERSION.SDK_INT + "/" + System.getProperty("os.version");
        if (dev != null) {
            mDeviceId = dev.toLowerCase();
        }

        return mDeviceId;
    }

    /**
     * A negative interval is raised to 0; smooth is sent as given.
     */
    public int enableSpeakersReport(int interval, int smooth) {
        if (interval < 0)
            interval = 0;
        return setParameters(String.format("{\"audioEngine\":{\"enableVolumeReport\":%d, \"volumeSmoothFactor\":%d}}", interval, smooth));
    }

    public int startRecording(String recordingPath) {
        // The path is placed between quotes in the JSON unchanged.
        return setParameters(String.format("{\"audioEngine\":{\"callRecordingFile\":\"%s\"}}", recordingPath));
    }

    public int stopRecording() {
        return setParameters("{\"audioEngine\":{\"stopCallRecording\":true}}");
    }

    public int enableRecap(int value) {
        // A negative value is raised to 0.
        if (value < 0)
            value = 0;
        return setParameters(String.format("{\"audioEngine\":{\"enableRecapFunction\":%d}}", value));
    }

    public int startRecapPlay() {
        // Asks the engine to start playing back the recap.
        return setParameters("{\"audioEngine\":{\"startRecapPlay\":true}}");
    }

    public int setVideoResolution(int width, int height) throws AgoraCameraAccessException {
        // Throws when video is off; width and height are sent as the codec resolution.
        checkCameraGranted();
        if (!mVideoEnabled)
            return -1;
        return setParameters(String.format("{\"audioEngine\": {\"video\": {\"setVideoCodecResolution\": {\"videoCodecWidth\": %d, \"videoCodecHeight\": %d}}}}", width, height));
    }

    public void switchResolution(int newResolution, boolean lowResolution) {
        // newResolution is sent as the uid, masked to its unsigned value, next to the
        // low-resolution flag.
        setParameters(String.format("{\"mediaSdk\":{\"lowResolution\":%b,\"uid\":%d}}", lowResolution, newResolution & 0xFFFFFFFFL));
    }
}
