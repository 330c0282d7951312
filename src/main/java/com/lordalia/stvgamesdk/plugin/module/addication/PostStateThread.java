/*
 * Runs the anti-addiction online reporting as a singleton. startLoginLimit starts two RxJava
 * interval timers whose ticks arrive on the main thread. One posts login state 1 on its first tick
 * and state 2 every 300 seconds after that. The other counts remainPlayTime down once a second and
 * posts a heartbeat when it reaches zero. Each server response either shows a non-cancellable
 * AddictionDialog (status 2 or 3) or sets remainPlayTime (status 4). stopLoginLimit cancels both
 * timers and posts state 3, whose response clears the session id.
 */
package com.lordalia.stvgamesdk.plugin.module.addication;

import android.text.TextUtils;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.bean.InitInfo;
import com.lordalia.stvgamesdk.plugin.business.UserLogin;
import com.lordalia.stvgamesdk.plugin.manager.DurationOfPlayManager;
import com.lordalia.stvgamesdk.plugin.module.addication.bean.LoginState;
import com.lordalia.stvgamesdk.plugin.module.shopping.ShoppingStatisticsManager;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.ChannelUtils;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.Utils;
import com.lordalia.stvgamesdk.plugin.windows.CertificationDialog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 用户服务信息接口上报
 */
public class PostStateThread {

    private static final String TAG = "PostStateThread";

    /**
     * Double-checked locking in getInstance relies on volatile, so other threads never see a
     * partly constructed instance.
     */
    private static volatile PostStateThread mInstance;

    private Subscription postLoginStateSub;//计时器

    private Subscription antiAddictionSub;//计时器

    private AddictionDialog dialog;

    /**
     * Sentinel that disarms the countdown. While remainPlayTime equals it, each one-second tick is
     * ignored.
     */
    private static final int INIT_REMAIN = -100;//初始化的剩余可玩时间

    /**
     * Set from a status 4 response and decremented by the one-second countdown, so it is counted
     * in seconds.
     */
    private int remainPlayTime = INIT_REMAIN;//剩余可玩时间

    private static final String TIME_LIMIT = "<p>【小y健康系统】根据您的账号信息，您已被识别为未成年玩家，根据健康系统规则，您可在周五、周六、周日和法定节假日的20时至21时登录游戏。请合理安排游戏时间，劳逸结合。</p >\n\n<p>点击 “确定”即可退出游戏</p >";

    private static final String CERTIFICATION_TIPS = "点击去认证，进行账号实名制认证，不限游戏时长！";


    /**
     * Initial delay in seconds for both intervals. It is a public mutable static, so it only takes
     * effect if set before startLoginLimit.
     */
    public static int INIT_TIME = 0;//首次上报的时间
    /**
     * With INIT_TIME 0, the report ticks come at 0 s, 300 s, 600 s, and so on.
     */
    private static final int POST_CYCLE = 300;//间隔上报的周期 单位秒

    /**
     * Only the periodic state 2 reports check this flag. Login (1), logout (3) and the countdown
     * heartbeat still post.
     */
    public boolean reportSwitch = true; //在线状态上报的开关，默认打开

    private PostStateThread() {

    }

    public static PostStateThread getInstance() {
        if (mInstance == null) {
            synchronized (PostStateThread.class) {
                if (mInstance == null) {
                    mInstance = new PostStateThread();
                }
            }
        }
        return mInstance;
    }

    public void setReportSwitch(boolean reportSwitch) {
        this.reportSwitch = reportSwitch;
    }

    /**
     * Configures the shared dialog with the given text as non-cancellable and exiting the game,
     * but leaves showing it to the caller.
     */
    public AddictionDialog getAddictionDialog(String mess) {
        if (dialog == null) {
            dialog = new AddictionDialog(Launcher.activity);
        }
        dialog.setTips(mess);
        dialog.isCancellable(false);
        dialog.exitGame = true;
        return dialog;
    }

    public void showAddictionDialog(LoginState loginState, boolean limit) {
        if (dialog == null) {
            dialog = new AddictionDialog(Launcher.activity);
        }
        dialog.setTips(loginState.getMessage());
        dialog.isCancellable(false);
        dialog.exitGame = true;
        // A later restriction response only replaces the text of a dialog that is already open,
        // instead of showing it again.
        if (!dialog.isShowing()) {
            dialog.show();
        }

        // Each of these early returns only skips closing the certification dialog. The addiction
        // dialog is already up by this point.
        UserLogin userLogin = Launcher.getInstance().getUserLogin();
        if (userLogin == null) {
            return;
        }

        final CertificationDialog certificationDialog = userLogin.getCertificationDialog();
        if (certificationDialog == null) {
            return;
        }

        if (!certificationDialog.isShowing()) {
            return;
        }

        certificationDialog.dismiss();

    }

    /**
     * 启动计时器 周期上报
     */
    public void startLoginLimit() {
        // Returns silently if the anti-addiction switch is off, the timers are already running, or
        // the channel has authentication closed.
        if (!CertificationHelper.getInstance().loginLimitOpen()) {//防沉迷开关
            return;
        }
        // isUnsubscribed is true both before the first start and after a stop, so calling this
        // while running never creates duplicate timers.
        if (!isUnsubscribed()) {//已经启动了
            return;
        }
        if (ChannelUtils.isCloseAuthentication()) {
            return;
        }

        Observer<Long> observer = new Observer<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                LOG.CC("post login state has exception");
            }

            @Override
            public void onNext(Long aLong) {
                int state;
                // Tick index 0 is the login report and every later index is an online report.
                // Ticks 0, 1 and 2 at 0 s, 300 s and 600 s send 1, 2 and 2.
                if (aLong == 0) {
                    state = 1;
                } else {
                    state = 2;
                }

                if (state == 2 && !reportSwitch) {
                    //不上报在线状态
                    return;
                }

                postLoginState(state);
            }
        };
        // observeOn moves onNext onto the Android main thread, where the dialogs raised by the
        // responses are shown.
        postLoginStateSub = Observable.interval(INIT_TIME, POST_CYCLE, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);


        Observer<Long> observerCountDown = new Observer<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Long aLong) {
                // Nothing counts until a status 4 response arms the value. From 3, three ticks
                // give 2, 1 and 0, and the third tick sends the heartbeat.
                if (remainPlayTime == INIT_REMAIN) {
                    return;
                }
                remainPlayTime--;

                LOG.i(TAG, "remainPlayTime:" + remainPlayTime);

                if (remainPlayTime <= 0) {
                    LOG.i(TAG, "倒计时结束 调用心跳接口");
                    postLoginState(2);//倒计时结束，调用心跳接口
                    // Disarms the countdown so the heartbeat fires once; a status 4 answer arms it
                    // again with the new remaining time.
                    remainPlayTime = INIT_REMAIN;
                }
            }
        };
        // Ticks every second with the same initial delay, independent of the 300-second report
        // cycle.
        antiAddictionSub = Observable.interval(INIT_TIME, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(observerCountDown);
    }

    /**
     * 停止计时器并上报退出登录
     */
    public void stopLoginLimit() {
        // Nothing was ever started, so there is nothing to cancel or report.
        if (postLoginStateSub == null) {
            return;
        }
        // Without a stored username the method returns here, before unsubscribing, so both timers
        // keep running.
        String xyCloudUsername = InitInfo.getXyCloudUsername(Launcher.activity);
        if (TextUtils.isEmpty(xyCloudUsername)) {
            return;
        }
        // Only the first stop after a start posts state 3 and the duration and impression reports.
        // Later calls find the subscription already cancelled.
        if (!postLoginStateSub.isUnsubscribed()) {
            LOG.i("sjy", "stopLoginLimit");
            postLoginStateSub.unsubscribe();
            postLoginState(3);
            //退出时的时长与曝光上报
            DurationOfPlayManager.getInstance().stop();
            ShoppingStatisticsManager.getInstance(Launcher.activity).reportImpressions();
        }
        // Not null here, because startLoginLimit assigns it right after postLoginStateSub.
        if (!antiAddictionSub.isUnsubscribed()) {
            LOG.i("sjy", "stopLoginLimit");
            antiAddictionSub.unsubscribe();
        }
    }

    /**
     * True when the report timer was never created or has been cancelled.
     */
    public boolean isUnsubscribed() {
        return postLoginStateSub == null ? true : postLoginStateSub.isUnsubscribed();
    }

    /**
     * 上报用户行为接口
     *
     * @param loginState 1 登录 2 在线 3 退出登录
     */
    public void postLoginState(final int loginState) {
        LOG.i("sjy", "用户行为上报:" + loginState);
        Api.postLoginState(loginState, new JsonCallback<LoginState>() {
            @Override
            public void onError(Exception e) {
                LOG.CC("post login state exc :" + e.getMessage());
            }

            @Override
            public void onResponse(LoginState state) {

                LOG.CC("post login state start :" + loginState + " response:" + state.toString());

                // A logout response only clears the session id and skips the status switch,
                // whatever status comes back.
                if (loginState == 3) {//退出登录
                    Utils.clearSessionId();
                    return;
                }
                // Statuses 2 and 3 both show the restriction dialog with the server's message.
                // Status 4 arms the countdown. Any other status changes nothing.
                switch (state.getUserLoginStatus()) {
                    case 2:
                        showAddictionDialog(state, false);
                        break;
                    case 3:
                        showAddictionDialog(state, true);
                        break;
                    case 4:
                        // A value of 120, for example, produces a heartbeat about 120 seconds
                        // later, and its response may arm the countdown again.
                        remainPlayTime = state.getRemainPlayTime();//剩余可玩时间
                        break;
                    default:
                        break;
                }
            }
        });

    }

}
