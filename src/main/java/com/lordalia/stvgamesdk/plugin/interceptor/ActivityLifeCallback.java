/*
 * Watches the application's activity lifecycle to track foreground state and to end the process
 * when the last activity leaves the screen on selected channels. Nothing happens until
 * listenActivityLifeCallback is called; it registers callbacks on the application that
 * BaseApplication finds, and does nothing if none is found. Starts and stops of Launcher.activity
 * drive a counter that writes the background flag and notifies shopping statistics, and each
 * launcher resume restarts play-duration, state and video reporting. Other activities are tracked
 * in activitys only after the launcher has paused once; when one stops and none remain, the
 * channel lists and needExit decide whether activities are finished and System.exit is called.
 */
package com.lordalia.stvgamesdk.plugin.interceptor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.cloud.MQTTHelper;
import com.lordalia.stvgamesdk.plugin.cloud.comment.CloudUtil;
import com.lordalia.stvgamesdk.plugin.framework.BaseApplication;
import com.lordalia.stvgamesdk.plugin.manager.DurationOfPlayManager;
import com.lordalia.stvgamesdk.plugin.module.addication.PostStateThread;
import com.lordalia.stvgamesdk.plugin.module.shopping.ShoppingStatisticsManager;
import com.lordalia.stvgamesdk.plugin.module.video.VideoReportManager;
import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifeCallback {
    private static final String NEED_EXIT = "need_exit";
    public static final String BACKGROUND_STATUS_KEY = "background_status_key";
    /**
     * Holds the activities started after the launcher first paused, keyed by toString and removed
     * when they stop; an empty map means no tracked activity is still visible.
     */
    private Map<String, Activity> activitys = new HashMap<>();
    /**
     * Holds the activities to finish on exit: the launcher once it pauses, plus copies of the
     * tracked ones; entries leave only when their activity is destroyed.
     */
    private Map<String, Activity> activitysRunning = new HashMap<>();

    /**
     * Becomes true at the first launcher pause and is never reset here, so activities started
     * before that pause are not tracked.
     */
    private boolean startListener = false;
    /**
     * Holds the cloud SDK type saved when the launcher stops, restored on its next resume; it
     * stays empty until the first stop.
     */
    private String currentSdkType = "";

    /**
     * Counts launcher starts minus stops: the start that makes it 1 sets the background key to
     * true and calls notifyAppForeground, and the stop that brings it back to 0 writes false and
     * calls notifyAppBackground.
     */
    private AtomicInteger launcherStartCount = new AtomicInteger();
    //退出时需要结束进程的渠道
    private String[] needExitArray = {"haixin","tcl","xiapu","dangbei_samsung","xiaomitv2"};
    /**
     * For these channels the process ends only for the given app ids; both the channel name and
     * the app id must match.
     */
    Pair<String, Integer>[] needExitChannelAndAppid = new Pair[]{//渠道名+APPID 标识
            Pair.create("alitv", 150724),
            Pair.create("huanwang", 1009),
            Pair.create("huanwang", 173054),
    };

    public void listenActivityLifeCallback() {
        Application application = BaseApplication.getApplicationByReflection();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    LOG.i(NEED_EXIT, "onActivityCreated:" + activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    LOG.i(NEED_EXIT, "onActivityStarted:" + activity);
                    if (activity == Launcher.activity) {
                        launcherStartCount.incrementAndGet();
                        if (launcherStartCount.get() == 1) {
                            PreferenceUitl.getInstance(activity.getApplicationContext()).saveBoolean(BACKGROUND_STATUS_KEY, true);
                            ShoppingStatisticsManager.getInstance(activity).notifyAppForeground();
                        }
                    }
                    if (startListener) {
                        activitys.put(activity.toString(), activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    LOG.i(NEED_EXIT, "onActivityResumed:" + activity);
                    if (activity == Launcher.activity) {
                        setExitStatus(true);
                        if (!TextUtils.isEmpty(currentSdkType)) {
                            CloudUtil.setCurrentSdkType(currentSdkType);
                        }
                        DurationOfPlayManager.getInstance().start();
                        PostStateThread.getInstance().setReportSwitch(true);
                        ShoppingStatisticsManager.getInstance(activity).reportImpressions();//上报曝光
                        VideoReportManager.getInstance().onResume();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LOG.i(NEED_EXIT, "onActivityPaused:" + activity);
                    if (activity == Launcher.activity) {
                        startListener = true;
                        activitysRunning.put(activity.toString(), activity);
                        VideoReportManager.getInstance().onPause();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    LOG.i(NEED_EXIT, "onActivityStopped:" + activity);
                    LOG.i(NEED_EXIT, "Launcher mainActivity:" + Launcher.activity);
                    if (activity == Launcher.activity) {
                        // Saves the type before clearing it, so the next launcher resume can put
                        // it back.
                        currentSdkType = CloudUtil.getCurrentSdkType();
                        CloudUtil.clearSdkType();
                        launcherStartCount.decrementAndGet();
                        if (launcherStartCount.get() == 0) {
                            PreferenceUitl.getInstance(activity.getApplicationContext()).saveBoolean(BACKGROUND_STATUS_KEY, false);
                            ShoppingStatisticsManager.getInstance(activity).notifyAppBackground();
                        }
                    }
                    // Copies every tracked activity into activitysRunning, so the exit loop can
                    // finish them even after they are removed from activitys; destroyed ones leave it.
                    activitysRunning.putAll(activitys);
                    // Example: the launcher pauses, activity A starts and is tracked, then the
                    // launcher stops with A still in activitys, so the size is 1 and there is no
                    // exit; when A later stops it is removed, the size is 0, and the exit checks
                    // run.
                    if (startListener) {
                        activitys.remove(activity.toString());
                        // Unlike needExit, this check has no phone test, so play-duration and
                        // state reporting stop on any device once nothing tracked is left, even
                        // when the process stays alive.
                        if (needExitAllPlatform()) {
                            DurationOfPlayManager.getInstance().stop();
                            PostStateThread.getInstance().setReportSwitch(false);
                        }
                        if (isChannelInNeedExitList() && needExit()) {
                            // Stream apps finish only the stopped activity; others finish every
                            // not-yet-finishing activity in activitysRunning before the process
                            // ends.
                            if (CloudUtil.isStreamApp()) {
                                activity.finish();
                                LOG.i(NEED_EXIT, "onActivityStopped:finish");
                            } else {
                                LOG.i(NEED_EXIT, "onActivityStopped:exit");
                                for (Activity value : activitysRunning.values()) {
                                    if (value != null && !value.isFinishing()) {//结束所有仍在运行的Activity
                                        value.finish();
                                    }
                                }
                            }
                            // MQTT is closed before System.exit(0), because nothing after the exit
                            // call runs.
                            MQTTHelper.close();
                            System.exit(0);
                        } else {
                            LOG.i(NEED_EXIT, "apk type :" + CloudUtil.isStreamApp() + " needExit:" + needExit() + " appid:" + Launcher.mAppId);
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState
                        (Activity activity, Bundle outState) {
                    LOG.i(NEED_EXIT, "onActivitySaveInstanceState:" + activity);
                }

                @Override
                public void onActivityDestroyed
                        (Activity activity) {
                    LOG.i(NEED_EXIT, "onActivityDestroyed:" + activity);
                    // Removal uses the same toString key as insertion, so destroyed activities are
                    // not finished again on exit.
                    activitysRunning.remove(activity.toString());
                }
            });
        }
    }

    /**
     * 当前渠道（或渠道名+APPID）是否在退出时需要结束进程的名单中
     *
     * @return 在名单中返回 true
     */
    public boolean isChannelInNeedExitList() {
        //单独渠道名
        if (Arrays.asList(needExitArray).contains(Launcher.mChannel)) {
            return true;
        }
        for (Pair<String, Integer> entry : needExitChannelAndAppid) {//渠道名+APPID
            if (entry.first.equals(Launcher.mChannel) && entry.second == Launcher.mAppId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 非手机设备上，没有其他运行中的Activity且退出状态为 true 时需要退出
     *
     * @return 需要退出返回 true
     */
    public boolean needExit() {
        LOG.i(NEED_EXIT, "activitys size:" + activitys.size());
        // All three must hold: no tracked activities, DensityUtil does not report a phone, and the
        // stored exit status is true.
        return activitys.size() == 0 && !DensityUtil.isPhone(Launcher.activity) && getExitStatus();
    }


    /**
     * 所有平台：没有其他运行中的Activity且退出状态为 true
     *
     * @return 满足条件返回 true
     */
    public boolean needExitAllPlatform() {
        LOG.i(NEED_EXIT, "activitys size:" + activitys.size());
        return activitys.size() == 0 && getExitStatus();
    }


    /**
     * The launcher's resume writes true here, which marks the app as ready to exit.
     */
    public static void setExitStatus(boolean value) {
        PreferenceUitl.getInstance(Launcher.activity).saveBoolean(NEED_EXIT, value);
    }

    public static boolean getExitStatus() {
        // Reads the flag stored under "need_exit"; when it has never been saved, the default of
        // true counts as ready to exit.
        return PreferenceUitl.getInstance(Launcher.activity).getBoolean(NEED_EXIT, true);
    }
}
