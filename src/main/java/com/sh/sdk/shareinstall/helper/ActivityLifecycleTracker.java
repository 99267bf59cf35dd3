/*
 * Turns Activity lifecycle callbacks into session reports. init registers callbacks on the
 * Application that track three things: the simple class name of the latest created or resumed
 * activity, a map of live activity class names, and a start time in seconds. A resume after a
 * background period, or after all activities were destroyed, reports a session start. A stop of
 * the current activity on going to the background, or the destruction of the last activity,
 * reports a session end with the elapsed seconds. init must run first, because it sets the
 * context, reporter and start time that the callbacks read.
 */
package com.sh.sdk.shareinstall.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;

import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.sh.sdk.shareinstall.ShareInstall;
import com.sh.sdk.shareinstall.activity.UnicomLoginAuthActivity;
import com.sh.sdk.shareinstall.auth.AuthState;
import com.sh.sdk.shareinstall.common.GlobalState;
import com.sh.sdk.shareinstall.listener.ActivityDestroyListener;
import com.sh.sdk.shareinstall.listener.CloudListener;
import com.sh.sdk.shareinstall.util.SpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ActivityLifecycleTracker implements CloudListener {

    private Context context;
    private String currentActivityName;
    /**
     * True until a session end is reported, and a resume while it is false starts a new session.
     * onActivityCreated also sets it back to true.
     */
    private boolean inForeground = true;
    /**
     * Set on resume when the resumed activity's class differs from the previous one. A stop of the
     * current activity while this is true counts as a switch between screens, unless only one
     * activity class is alive.
     */
    private boolean resumedNewActivity = false;
    /**
     * Set once the last live activity is destroyed. The next resume then starts a session, even
     * though onActivityCreated has already set inForeground back to true.
     */
    private boolean isDestroyed = false;
    private ActivityDestroyListener activityDestroyListener;
    /**
     * Keys and values are both the simple class name, so two live instances of one class share one
     * entry and the map counts classes, not instances.
     */
    private Map<String, String> activityNameMap = new HashMap<>();

    /**
     * Epoch seconds at which the current session began, and durations are now minus this. For
     * example, a stop at 1125 after a start at 1000 reports "125".
     */
    private long startTime = 0;
    private SessionReporter sessionReporter;
    /**
     * Static so getCurrentActivity works without the tracker instance, and weak so holding it does
     * not keep a finished activity in memory.
     */
    private static WeakReference<Activity> currentActivity;

    public void init(Context appContext, SessionReporter sessionReporter) {
        Application app = (Application) appContext.getApplicationContext();
        context = appContext;
        this.sessionReporter = sessionReporter;
        // Kept in seconds to match the durations computed in stop and destroy.
        startTime = System.currentTimeMillis() / 1000;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Creation makes the new activity current before its own resume, so that resume
                // sees the same name and leaves resumedNewActivity false.
                currentActivityName = activity.getClass().getSimpleName();
                activityNameMap.put(currentActivityName, currentActivityName);
                inForeground = true;
                resumedNewActivity = false;

                if (activity != null)
                    ActivityLifecycleTracker.currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

                // An install report is sent on every resume while the stored install flag is true.
                boolean isInstall = SpUtils.getBoolean(context, "sp_install", false);
                if (isInstall) {
                    InstallReporter.report(context, ShareInstall.getInstance().getAppkey());
                }

                if (activity != null) {
                    ActivityLifecycleTracker.currentActivity = new WeakReference<>(activity);
                }

                // resumedNewActivity is true when the resumed activity differs from the last
                // created or resumed one, which is how a stop caused by moving to another screen is
                // told apart from going to the background.
                if (!activity.getClass().getSimpleName().equals(currentActivityName)) {
                    resumedNewActivity = true;
                } else {
                    resumedNewActivity = false;
                }
                currentActivityName = activity.getClass().getSimpleName();

                // 回到前台
                if (!inForeground || isDestroyed) {
                    // isDestroyed is cleared first, so a relaunch after all activities were
                    // destroyed produces one session start.
                    isDestroyed = false;
                    GlobalState.isForeground = true;
                    if (GlobalState.isStatEnabled && GlobalState.isSessionEnabled) {
                        sessionReporter.reportSessionStart();
                    }
                    // The clock restarts even when reporting is off, so a later end measures only
                    // this foreground period.
                    startTime = System.currentTimeMillis() / 1000;
                    inForeground = true;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // 切到后台
                if (activity.getClass().getSimpleName().equals(currentActivityName)) {
                    // Runs only for the current activity. Example: A opens B, so B's create and
                    // resume make B current and A's later stop is ignored; pressing home then
                    // stops B with resumedNewActivity false, which ends the session. With a single
                    // live class, a stop of the current activity always ends it.
                    if (!resumedNewActivity || activityNameMap.size() == 1) {
                        GlobalState.isForeground = false;
                        long now = (System.currentTimeMillis() / 1000);
                        if (sessionReporter != null) {
                            // The duration is whole seconds as a string and is computed only when
                            // a reporter exists. startTime is reset only when reporting is
                            // enabled.
                            String duration = String.valueOf(now - startTime);
                            if (GlobalState.isStatEnabled && GlobalState.isSessionEnabled) {
                                sessionReporter.reportSessionEnd(duration);
                                startTime = System.currentTimeMillis() / 1000;
                            }
                        }
                        // Cleared whether or not reporting is enabled, so the next resume starts a
                        // new session.
                        inForeground = false;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activityDestroyListener != null && activity != null) {
                    // The listener gets the fully qualified class name, unlike the simple names
                    // used for tracking.
                    activityDestroyListener.onActivityDestroy(activity.getClass().getName());
                }

                if(activity instanceof LoginAuthActivity || activity instanceof UnicomLoginAuthActivity
                        ||activity instanceof AuthActivity){
                    // Closing any of the three operator auth pages marks the auth page as no
                    // longer shown.
                    AuthState.isAuthPageShowing = false;
                }

                activityNameMap.remove(activity.getClass().getSimpleName());
                // Ends the session when the last class is destroyed and no stop has ended it yet.
                // The inForeground check keeps a stop followed by a destroy from ending it twice.
                if (activityNameMap.size() == 0 && inForeground) {
                    GlobalState.isForeground = false;
                    long now = (System.currentTimeMillis() / 1000);
                    if (sessionReporter != null) {
                        String duration = String.valueOf(now - startTime);
                        if (GlobalState.isStatEnabled && GlobalState.isSessionEnabled) {
                            sessionReporter.reportSessionEnd(duration);
                            // update start
                            startTime = System.currentTimeMillis() / 1000;
                        }
                    }
                    inForeground = false;
                }

                if (activityNameMap.size() == 0) {
                    // Forces the next resume to start a session.
                    isDestroyed = true;
                }
            }
        });
    }

    public static WeakReference<Activity> getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 清理当前，将当前设置为null
     */
    public static void clearCurrentActivity() {
        // Drops the reference, so getCurrentActivity returns null until the next create or resume.
        if (currentActivity != null) {
            currentActivity = null;
        }
    }

    public void setActivityDestroyListener(ActivityDestroyListener destroyListener) {
        activityDestroyListener = destroyListener;
    }

    private boolean isReportEnabled() {
        return GlobalState.isStatEnabled && GlobalState.isSessionEnabled;
    }

    @Override
    public void onGetCloudFinish() {
        // Starts a session once cloud settings load, if reporting is enabled and init has supplied
        // a reporter.
        if (isReportEnabled() && sessionReporter != null) {
            sessionReporter.reportSessionStart();
        }
    }
}
