package cc.selsanix.app;

import cc.selsanix.database.DataHelper;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.db.FriendDataStore;

import io.agora.AgoraAPI;
import io.agora.AgoraAudio;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide state read by the older screens. Several names from earlier versions stand for one
 * value: they are assigned together (setUser, setToken, setAgoraApi, AppBootstrap.init), never
 * separately.
 */
public class AppState {
    /** The signed-in user, its one home (SelsaNixApp.getCurrentUser reads it); loginUser is the same object. */
    public static User currentUser;
    public static User loginUser;

    /** The access token of the signed-in user; loginToken is the same value. */
    public static String accessToken;
    public static String loginToken;
    /** The Rong IM token: no endpoint issues one, so it stays unset. */
    public static String rongToken;
    /** The registration sign key is not in the tree (libselsanix); the backend ignores it. */
    public static String verifyKey = "";

    /** The app's file root; the other names are its path. Set by AppBootstrap. */
    public static File cacheDir;
    public static String cachePath;
    public static String storagePath;
    public static String storageDir;
    public static String appDir;
    public static String ROOT_PATH;
    public static String fileDir;

    /** The signalling client and its older names. */
    public static AgoraAPI agoraApi;
    public static AgoraAPI rongClient;
    public static AgoraAPI callClient;
    public static AgoraAPI sessionClient;
    public static String rongAppKey = "";
    public static String serverHost = "";
    public static String rongAppId = "0";
    public static String appId = "0";
    /** The voice engine of the calls, made at the start (SelsaNixApp). */
    public static Engine engine;

    public static FriendDataStore friendDataStore;

    /** The local database under the names the older screens use. */
    public static DataHelper dataManager;
    public static DataHelper dbManager;
    public static DataHelper languageDb;
    public static DataHelper userRepository;
    public static DataHelper userStore;
    public static DataHelper userManager;
    public static DataHelper userDao;
    public static DataHelper friendDao;
    public static DataHelper dataCenter;
    public static DataHelper orderTrainings;

    /**
     * English language name to the language id stored as "sys_lang_v2", the app language that
     * SuperBaseActivity sets (SelsaNixApp.languageCodeMap).
     */
    public static final Map<String, String> languageCodes = new HashMap<String, String>();

    static {
        languageCodes.put("Chinese", "15");
        languageCodes.put("English", "22");
        languageCodes.put("Japanese", "45");
        languageCodes.put("Korean", "50");
    }

    public static boolean rongConnected;
    public static boolean rongLoginStarted;
    public static boolean inCall;
    public static boolean callInProgress;
    public static boolean relogin;
    public static String callTargetId;
    public static String callUserId;

    static void setUser(User user) {
        currentUser = user;
        loginUser = user;
    }

    static void setToken(String token) {
        accessToken = token;
        loginToken = token;
    }

    static void setAgoraApi(AgoraAPI api) {
        agoraApi = api;
        rongClient = api;
        callClient = api;
        sessionClient = api;
    }

    static void setDataHelper(DataHelper helper) {
        dataManager = helper;
        dbManager = helper;
        languageDb = helper;
        userRepository = helper;
        userStore = helper;
        userManager = helper;
        userDao = helper;
        friendDao = helper;
        dataCenter = helper;
        orderTrainings = helper;
    }

    static void setRoot(File dir) {
        cacheDir = dir;
        cachePath = dir.getPath();
        storagePath = cachePath;
        storageDir = cachePath;
        appDir = cachePath;
        ROOT_PATH = cachePath;
        fileDir = cachePath;
    }

    /** Holds the voice engine of the running call. */
    public static class Engine {
        private final AgoraAudio media;

        public Engine(AgoraAudio media) {
            this.media = media;
        }

        public AgoraAudio getMedia() {
            return media;
        }
    }
}
