/*
 * Background service that keeps a UDP heartbeat going to a server whose address it first fetches
 * over HTTP. onStart requests the host and port with the user's access token; if the reply has a
 * "udp" object, it starts one thread that loops while running is true. Each pass first logs in to
 * VOIP again if the app reports it offline, then sendHeartbeat waits 30 seconds and sends one
 * datagram. The datagram carries a signed user id and timestamp plus an app-state flag. onDestroy
 * clears running, so the loop ends after its current pass.
 */
package cc.selsanix.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import cc.selsanix.app.CrashData;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.flux.voip.VOIPActionCreator;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerHeartService extends Service {

    /**
     * volatile lets the heartbeat thread see the write from onDestroy without extra locking.
     */
    private volatile boolean running = true;
    private SelsaNixApp app;
    private String host;
    /**
     * An empty host or a zero port means the address has not been fetched yet.
     */
    private int port = 0;
    private DatagramSocket ds;
    private byte[] buffer = new byte[1024];
    private Thread heartbeatThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        app = (SelsaNixApp) getApplication();
    }

    /**
     * The app counts as foreground when any of up to 100 running tasks has a top activity from
     * packageName.
     */
    public boolean isAppInForeground(Context context,String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

        boolean isInForeground = false;

        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(packageName)) {
                isInForeground = true;
                break;
            }
        }
        // A launcher on top means the app is treated as in the background
        if(isInForeground && isLauncherOnTop()) {
            return false;
        }
        return isInForeground;
    }

    private boolean isLauncherOnTop() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        // The list must hold at least one task, or get(0) throws.
        ActivityManager.RunningTaskInfo info = taskInfo.get(0);
        ComponentName cn = info.topActivity;
        List<String> launchers = getLauncherPackages();
        if(launchers.contains(cn.getPackageName())) {
            return true;
        }
        return false;
    }

    private List<String> getLauncherPackages() {
        List<String> list = new ArrayList<String>();
        PackageManager manager = this.getPackageManager();
        // Collects the package names of every activity that answers a home-category main intent,
        // so any installed launcher counts, not just the default one.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> installedPkgs = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for(ResolveInfo pkg : installedPkgs) {
            list.add(pkg.activityInfo.packageName);
        }
        return list;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A request is made only while no thread exists and the address is missing, so later
        // onStart calls after a successful start do nothing.
        if (heartbeatThread == null && (StringUtil.isEmpty(host) || port == 0)) {
            try {
                String url = HttpConstants.UDP_SERVER_URL + "?access_token=" + app.getTokenInfo().getAccessToken();
                NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
                    @Override
                    public void onSuccess(final String content) {
                        try {
                            JSONObject jo = new JSONObject(content);
                            if (jo.has("udp")) {
                                JSONObject jsonObj = jo.getJSONObject("udp");

                                host = jsonObj.getString("host");
                                // getString and getInt throw JSONException when a field is
                                // missing, in which case no thread is started.
                                port = jsonObj.getInt("port");

                                heartbeatThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loop itself never pauses; the 30-second sleep inside
                                        // sendHeartbeat paces it, so running is checked about once
                                        // per heartbeat.
                                        while (running) {
                                            try {
                                                // An isOnline value of 0 counts as offline, and the
                                                // relogin flag is set before login is attempted.
                                                if(app != null && app.getVoipStatus() != null && app.getVoipStatus().isOnline() == 0){
                                                    CrashData.voipRelogin = true;
                                                    VOIPActionCreator.getInstance().login(app.getVoipContext(), app.getCurrentUser().getUser_id(), app.getTokenInfo().getSwToken());
                                                }
                                                sendHeartbeat();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                                heartbeatThread.start();
                            }
                        } catch (JSONException ex) {
                            // ignore
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                    }
                });
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        running = false;
        // Clearing the reference does not stop the thread; it exits only once it reads running as
        // false.
        heartbeatThread = null;
    }

    public void sendHeartbeat() throws IOException {
        try {
            // The wait comes before sending, so the first heartbeat goes out about 30 seconds
            // after the thread starts.
            Thread.sleep(30000);
            int appState = 1;
            // State 1 means foreground; 2 means background, including when a launcher is on top.
            Boolean isAppIndex = isAppInForeground(getApplicationContext(), "cc.selsanix");
            if (!isAppIndex) {
                appState = 2;
            }
            if(app.getCurrentUser() != null){
                // A new socket is opened for each heartbeat and closed right after the send.
                ds = new DatagramSocket();

                // Seconds since the epoch, obtained by dividing milliseconds by 1000.
                long ts = new Date().getTime() / 1000;
                InetAddress servAddr = InetAddress.getByName(host);
                // Fields joined by ":": "2", user id, ts, md5 of user id + secret key + ts,
                // "android", "1", appState. For example, user "u1" at ts 100 in the foreground
                // gives "2:u1:100:<md5>:android:1:1".
                String msg = "2" + ":" + app.getCurrentUser().getUser_id() + ":" + ts + ":" + StringUtil.md5(app.getCurrentUser().getUser_id() + app.getSecretKey() + ts) + ":android:1:" + appState;
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                DatagramPacket dp = new DatagramPacket(msg.getBytes(), msg.getBytes().length, servAddr, port);

                ds.send(dp);
                ds.close();
            }

        } catch (SocketException e) {
            // Every handled exception, including an interrupted sleep, closes the socket and is
            // only printed, so the loop goes on to its next pass.
            ds.close();
            e.printStackTrace();
        } catch (UnknownHostException e) {
            ds.close();
            e.printStackTrace();
        } catch (IOException e) {
            ds.close();
            e.printStackTrace();
        } catch (InterruptedException e) {
            ds.close();
            e.printStackTrace();
        }
    }
}
