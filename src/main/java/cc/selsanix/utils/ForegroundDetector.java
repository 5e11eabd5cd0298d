/*
 * Counts the app's started activities by registering itself for Application lifecycle callbacks.
 * The constructor stores itself as the static instance, so getInstance returns null until one has
 * been built with the Application. isBackground reports true whenever no activity is between
 * onStart and onStop.
 */
package cc.selsanix.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 判断应用前后台
 */
public class ForegroundDetector implements Application.ActivityLifecycleCallbacks{

    private static ForegroundDetector instance = null;

    private boolean inBackground = true;

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; zero means no
     * activity is started.
     */
    private int activityCount;

    private long lastStopTime = 0;

    public ForegroundDetector(Application application){
        instance = this;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static ForegroundDetector getInstance() {
        return instance;
    }

    public boolean isBackground() {
        return activityCount == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        if(activityCount == 1){
            // inBackground is cleared only when the first activity starts within 200 ms of the
            // count last reaching zero. For example, a stop at time t followed by a start at t+150
            // clears it, but a start at t+300 does not.
            if(System.currentTimeMillis()-lastStopTime < 200){
                inBackground = false;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        if(activityCount == 0){
            // Records when the last started activity stopped, for the 200 ms check in
            // onActivityStarted.
            lastStopTime = System.currentTimeMillis();
            inBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
