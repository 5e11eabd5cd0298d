/*
 * Sets up the process at start and holds app-wide state. onCreate stores the instance, the context
 * and a main-looper handler in static fields, then runs AppBootstrap. It initialises RongIM only
 * in the main and push processes. It then sets up the input extensions, the image loader and the
 * Agora signalling and audio clients in whichever process runs it. Only the main process registers
 * the message receiver, providers, message types and listeners, creates the friend store and seeds
 * "sys_lang"; setTokenInfo and setCurrentUser keep the user's access token in step with the token.
 */
package cc.selsanix.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cc.selsanix.app.AppBootstrap;
import cc.selsanix.app.AppState;
import cc.selsanix.db.FriendDataStore;
import cc.selsanix.component.CallManage;
import cc.selsanix.component.MyTextInputProvider;
import cc.selsanix.component.VoiceInputProvider;
import cc.selsanix.datacenter.model.EncryptedTokenInfo;
import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.DeAgreedFriendRequestMessage;
import cc.selsanix.datacenter.model.LeanTeachMessage;
import cc.selsanix.datacenter.model.MyInformationNotificationMessage;
import cc.selsanix.datacenter.model.MyStatusMessage;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.listener.ConnectionStatusListener;
import cc.selsanix.listener.ConversationBehaviorHandler;
import cc.selsanix.listener.ICallBack;
import cc.selsanix.listener.MessageReceiver;
import cc.selsanix.provider.DeAgreedFriendRequestMessageProvider;
import cc.selsanix.provider.GetUserInfoProvider;
import cc.selsanix.provider.LeanTeachMessageProvider;
import cc.selsanix.provider.MyInfoNotificationMsgItemProvider;
import cc.selsanix.provider.NewCameraInputProviders;
import cc.selsanix.utils.ForegroundDetector;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.StringUtil;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.agora.AgoraAPI;
import io.agora.AgoraAudio;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelsaNixApp extends Application {
	/** The running application; app is the same object. */
	public static SelsaNixApp instance;
	public static SelsaNixApp app;
	/** The application context; appContext is the same object. */
	public static Context context;
	public static Context appContext;
	/** A handler on the main looper. */
	public static Handler handler;

	/** Caches filled by the screens that load them. */
	public static List<Label> reportReasons = new ArrayList<Label>();
	public static List<LanguageInfo> LANGUAGE_INFOS = new ArrayList<LanguageInfo>();
	public static List<LanguageInfo> languageFilters = new ArrayList<LanguageInfo>();

	/**
	 * Stored "sys_lang_v2" language ids to the language-code header value; the ids are those that
	 * SuperBaseActivity.setLocale knows.
	 */
	public static final Map<String, String> languageCodeMap = new HashMap<String, String>();

	static {
		// Keys are the stored ids in string form, so a lookup must use a string; for example, "22"
		// gives "en".
		languageCodeMap.put("15", "zh");
		languageCodeMap.put("22", "en");
		languageCodeMap.put("45", "ja");
		languageCodeMap.put("50", "ko");
	}

	/** The signed-in token; AccountManager sets it and the user, whose one home is AppState.currentUser. */
	private EncryptedTokenInfo tokenInfo;

	/**
	 * These three getters return the same AppState.currentUser object, so a change made through
	 * one is seen through the others.
	 */
	public User getCurrentUser() {
		return AppState.currentUser;
	}

	public User getUserInfo() {
		return AppState.currentUser;
	}

	public User getUserSettings() {
		return AppState.currentUser;
	}

	/**
	 * The user keeps the current access token, which some callers read from it.
	 */
	public void setCurrentUser(User user) {
		// With a null user or no token yet, the copy is skipped; AppState.setUser still runs, even
		// with null.
		if (user != null && tokenInfo != null) {
			user.setAccessToken(tokenInfo.getAccessToken());
		}
		AppState.setUser(user);
	}

	public void setUser(User user) {
		setCurrentUser(user);
	}

	public EncryptedTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	/**
	 * Whichever of setTokenInfo and setCurrentUser runs second copies the token onto the user, so
	 * they may be called in either order. With null, AppState gets a null token and the user's own
	 * access token is left unchanged.
	 */
	public void setTokenInfo(EncryptedTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
		AppState.setToken(tokenInfo == null ? null : tokenInfo.getAccessToken());
		if (AppState.currentUser != null && tokenInfo != null) {
			AppState.currentUser.setAccessToken(tokenInfo.getAccessToken());
		}
	}

	/**
	 * This getter and the seven after it up to getAccessTokenInfo return the same tokenInfo as
	 * getTokenInfo, which is null before any token is set.
	 */
	public EncryptedTokenInfo getToken() {
		return tokenInfo;
	}

	public EncryptedTokenInfo getAuthToken() {
		return tokenInfo;
	}

	public EncryptedTokenInfo getSession() {
		return tokenInfo;
	}

	public EncryptedTokenInfo getLoginUser() {
		return tokenInfo;
	}

	public EncryptedTokenInfo getAccount() {
		return tokenInfo;
	}

	public EncryptedTokenInfo getAccountInfo() {
		return tokenInfo;
	}

	public EncryptedTokenInfo getLoginInfo() {
		return tokenInfo;
	}

	public EncryptedTokenInfo getAccessTokenInfo() {
		return tokenInfo;
	}

	/**
	 * Returns null when no token is set, instead of throwing.
	 */
	public String getAccessToken() {
		return tokenInfo == null ? null : tokenInfo.getAccessToken();
	}

	/**
	 * The OAuth client credentials of the password grant. The real ones live in the native
	 * libselsanix, which is not in the tree; the backend accepts any client.
	 */
	public String getClientId() {
		return "android";
	}

	public String getClientSecret() {
		return "android";
	}

	/**
	 * The heartbeat signing key is in libselsanix too (not in the tree); the backend does not check
	 * the signature.
	 */
	public String getSecretKey() {
		return "";
	}

	/** The Agora vendor key of the signalling login (not in the tree). */
	public String getVoipContext() {
		return "";
	}

	public VoipStatus getVoipStatus() {
		return voipStatus;
	}

	/**
	 * Holds no state. isOnline reads CrashData.loggedIn on each call, so a status object fetched
	 * once stays current.
	 */
	private final VoipStatus voipStatus = new VoipStatus();

	/** Whether the signalling client is logged in (CrashData.loggedIn, set by its callbacks). */
	public static class VoipStatus {
		public int isOnline() {
			return CrashData.loggedIn ? 1 : 0;
		}
	}

	public AgoraAPI getAgoraAPI() {
		return AppState.agoraApi;
	}

	/** Staff ("assistant") accounts may recommend topics to channels. */
	public boolean canRecommend() {
		// Returns false when no user is signed in.
		return AppState.currentUser != null && AppState.currentUser.getIs_assistant() == 1;
	}

	public int getScreenWidth() {
		// Both sizes come from the current display metrics, so they follow the current
		// orientation.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * One shared LayoutParams object; getLayoutParams hands out this same instance, so a change by
	 * one caller is seen by all.
	 */
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	/**
	 * Finds this process's name by matching its pid in the running-process list. It returns null
	 * if no entry matches, and onCreate then skips both name-based branches.
	 */
	private String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		String processName = null;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			if(process.pid == pid) {
				processName = process.processName;
				break;
			}
		}
		return processName;
	}

	public WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	public WindowManager getWindowManager() {
		return (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The static fields are set first, so code run by the steps below can already use them.
		instance = this;
		app = this;
		context = getApplicationContext();
		appContext = context;
		handler = new Handler(getMainLooper());
		new ForegroundDetector(this);
		AppBootstrap.getInstance().init(getApplicationContext());
		String processName = getProcessName(getApplicationContext());
		// The push process needs RongIM too; a process with any other name skips RongIM.init.
		if("cc.selsanix".equals(processName) || "io.rong.push".equals(processName)) {
			RongIM.init(this);
		}
		// All the steps below share one try. An exception at any step skips every later step,
		// including the main-process setup, and is only logged.
		try {
			// One provider array is shared by the four conversation types, so each gets the image
			// and camera inputs.
			InputProvider.ExtendProvider[] providers = {
				new ImageInputProvider(RongContext.getInstance()),
				new NewCameraInputProviders(RongContext.getInstance())
			};

			RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, providers);
			RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, providers);
			RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, providers);
			RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, providers);
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
			//Agora code
			CallManage.mainLooper = this.getMainLooper();
			// The API object is kept in the public field and also passed to setAgoraApi;
			// AlertActivity's logout reads AppState.agoraApi.
			AppState.agoraApi = AgoraAPI.getInstance(this, null);
			AppState.setAgoraApi(AppState.agoraApi);
			AppState.agoraApi.callbackSet(new ICallBack(this));
			AppState.engine = new AppState.Engine(new AgoraAudio(this, null, false));
			// init notification message receiver
			Log.i("SelsaNixApp", "processName " + processName);
			// The rest runs only in the main process. Listeners, message types and templates are
			// registered here, before any activity is created.
			if ("cc.selsanix".equals(processName)) {
				ShareSDK.initSDK(this);
				MessageReceiver receiver = new MessageReceiver(this);
				AppState.friendDataStore = new FriendDataStore(getApplicationContext());
				RongIM.setUserInfoProvider(new GetUserInfoProvider(getApplicationContext()), true);
				RongIM.setConversationBehaviorListener(new ConversationBehaviorHandler());
				RongIM.setOnReceiveMessageListener(receiver);
				RongIM.setOnReceivePushMessageListener(receiver);
				RongIM.registerMessageType(LeanTeachMessage.class);
				RongIM.registerMessageType(MyStatusMessage.class);
				RongIM.registerMessageType(MyInformationNotificationMessage.class);
				RongIM.registerMessageType(DeAgreedFriendRequestMessage.class);
				RongIM.registerMessageTemplate(new LeanTeachMessageProvider());
				RongIM.registerMessageTemplate(new MyInfoNotificationMsgItemProvider());
				RongIM.registerMessageTemplate(new DeAgreedFriendRequestMessageProvider());
				RongIM.setPrimaryInputProvider(new MyTextInputProvider(RongContext.getInstance()));
				RongIM.setSecondaryInputProvider(new VoiceInputProvider(RongContext.getInstance()));
				RongIM.getInstance().getRongIMClient();
				RongIMClientWrapper.setConnectionStatusListener(new ConnectionStatusListener());
				// sys_lang is written only when empty, so a stored choice survives restarts. A
				// device set to Chinese gets "zh" and any other language gets "es"; for example,
				// an English device stores "es".
				if (StringUtil.isEmpty(SharedPreferencesUtil.getString(getApplicationContext(), "sys_lang", ""))) {
					if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
						SharedPreferencesUtil.putString(getApplicationContext(), "sys_lang", "zh");
					}
					else {
						SharedPreferencesUtil.putString(getApplicationContext(), "sys_lang", "es");
					}
				}
			}
		} catch(Exception e) {
			Log.e("SelsaNixApp", "error", e);
		}
	}
}
