package cc.selsanix.app;

import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.datacenter.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory caches and flags shared by screens for the life of the process.
 */
public class CrashData {
    public static final List<Label> labels = new ArrayList<Label>();
    public static final List<TopicLabel> cachedTopicLabels = new ArrayList<TopicLabel>();
    public static final List<TopicLabel> cachedTopicPolys = new ArrayList<TopicLabel>();
    public static final List<TopicLabel> recommendLabels = new ArrayList<TopicLabel>();
    public static final List<TopicLabel> popularLabels = new ArrayList<TopicLabel>();
    public static final List<User> cachedUsers = new ArrayList<User>();

    /** Signalling state, written by the Agora callbacks (listener.ICallBack). */
    public static String callPeer;
    public static boolean inCall;
    public static boolean loggedIn;
    public static boolean loggingIn;
    public static boolean voipRelogin;

    /** The app's file directory (the shared icon is copied there); set by AppBootstrap. */
    public static String dataDir;
    /** The device language code, such as "zh"; set by AppBootstrap. */
    public static String language;
}
