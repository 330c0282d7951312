/*
 * Bridges the app to an ad manager class that it reaches only through reflection, and uses it to
 * load and show reward videos, interstitials and native ads. Each entry point reads the logged-in
 * account from YTSRuntime. It packs an adId, or a JSON adIdList, together with the account's
 * userId into a Bundle. It then passes that Bundle and a main-looper Handler to a method looked up
 * on the manager's getInstance() result. The manager reports progress as Messages whose what codes
 * are the EVENT_ constants, with any text under the "data" key, and each Handler turns these into
 * listener callbacks. Display gates combine a stored "isAdvertising" preference with a
 * per-placement role query, and reflection failures are logged and, in most entry points, passed
 * to the listener as failure text.
 */
package com.lordalia.stvgamesdk.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.utils.ClickUtil;
import com.lordalia.stvgamesdk.plugin.utils.GsonUtil;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;
import com.lordalia.stvgamesdk.plugin.windows.DebugDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * All fields are static, so the singleton below only groups the methods and carries no
 * per-instance state.
 */
public class ToBIdManager {
    private static String TAG = "ToBIdManager";
    /**
     * Chosen once, when the class initializes, from DebugDialog.isBox(). Every Class.forName call
     * here appends a name such as manager.AdForPluginManager or AdWrapWindowCallback to it, so the
     * lookups expect the same class, method and field names under either prefix.
     */
    private static String forNameStart = DebugDialog.isBox()?"com.xy51.box.ad." : "com.lordalia.ysdk.ad.";

    /**
     * Shared by every reward-video load. It gets onAdRewarded before the per-call
     * OnRewardAdShowListener gets onReward, and stays set until replaced. While null, rewards go
     * only to the per-call listener.
     */
    private static AdCallBackListener rewardAdListener;

    /**
     * Replaces the shared reward listener for all later reward events, including those of loads
     * already in flight, because each handler reads the field when the message arrives.
     */
    public static void setRewardAdListener(AdCallBackListener rewardAdListener) {
        ToBIdManager.rewardAdListener = rewardAdListener;
    }

    /**
     * Placement ids are passed as adId to the manager. They are a separate number space from the
     * EVENT_ message codes, so CLOUD_PAGE_INTERSTITIAL and EVENT_INTERSTITIAL_CLICKED can both be
     * 11 without conflict.
     */
    public static final int CLOUD_PAGE_INTERSTITIAL = 11;
    public static final int INACTIVE_INTERSTITIAL = 12;
    public static final int NOTICE_PAGE = 13;
    public static final int SIGN_IN_REWARD_VIDEO = 14;
    public static final int VIDEO_TO_GOLD = 15;
    public static final int OPEN_BLIND_BOX_ADD_COUNT = 16;
    public static final int GIFT_TV_GAME_TIME = 17;
    /**
     * Native-page helpers turn this into the string "18" inside a one-element adIdList.
     */
    public static final int Video_PAGE = 18;

    private ToBIdManager() {
    }

    private static ToBIdManager instance;

    /**
     * Lazily creates the instance on first call. Because nothing is stored on the instance, which
     * object callers get has no effect on behavior.
     */
    public static ToBIdManager getInstance() {

        if (instance == null) {
            instance = new ToBIdManager();
        }
        return instance;
    }

    /**
     * True only when the advertising flag is on and the manager approves placement 15. A failed
     * reflective lookup returns false, so the entry stays hidden.
     */
    public boolean iscCardVideoCoinShow() {
        return isShowAd() && getAdRoleByPlaceBoxByReflection(VIDEO_TO_GOLD);
    }

    /**
     * Same gate as the card-video check, but for placement 17.
     */
    public boolean iscTvCloudTitleNewShow() {
        return isShowAd() && getAdRoleByPlaceBoxByReflection(GIFT_TV_GAME_TIME);
    }

    /**
     * Defaults to false when the key was never stored, so ads stay off until something writes
     * "isAdvertising" as true.
     */
    public boolean isShowAd() {
        return PreferenceUitl.getInstance(Launcher.activity).getBoolean("isAdvertising", false);
    }

    // 广告相关事件
    private static final int EVENT_AD_LOADED = 1;
    /**
     * Codes 1 to 6 must equal the values the manager sends. Every handler in this class switches
     * on them, and any code a handler doesn't list is silently ignored.
     */
    private static final int EVENT_AD_FAILED = 2;
    private static final int EVENT_AD_SHOWN = 3;
    private static final int EVENT_AD_CLICKED = 4;
    private static final int EVENT_AD_REWARDED = 5;
    private static final int EVENT_AD_CLOSED = 6;
    
    // 插屏广告相关事件
    private static final int EVENT_INTERSTITIAL_LOADED = 7;
    /**
     * Codes 7 to 12 are handled only by createAdHandler. The handlers built inline in the load
     * methods drop them.
     */
    private static final int EVENT_INTERSTITIAL_FAILED = 8;
    private static final int EVENT_INTERSTITIAL_SHOWN = 9;
    private static final int EVENT_INTERSTITIAL_PLAY_END = 10;
    private static final int EVENT_INTERSTITIAL_CLICKED = 11;
    private static final int EVENT_INTERSTITIAL_CLOSED = 12;

    /**
     * 发送Handler消息
     * 
     * @param handler 要发送消息的Handler对象
     * @param eventType 事件类型
     * @param data 消息数据（可为null）
     */
    private  void sendHandlerMessage(Handler handler, int eventType, String data) {
        // With a null handler nothing is sent. Otherwise the message follows the manager's format,
        // with what set to the event code and any text under the "data" key, which is where each
        // handleMessage here reads it.
        if (handler != null) {
            // Message.obtain() takes a message from Android's shared pool instead of allocating a
            // new one each time.
            Message msg = Message.obtain();
            msg.what = eventType;
            
            // 如果有数据，将其放入Bundle中
            if (data != null) {
                // When data is null no Bundle is attached. A reader's getData() then returns an
                // empty Bundle, so getString("data") yields null rather than throwing.
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                msg.setData(bundle);
            }
            
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds a main-looper handler that maps both event families onto one AdCallBackListener.
     * Interstitial codes reach the same callbacks as the plain ones, except code 10, which is the
     * only path to onAdPlayEnd. adType is used only in the log prefix, and a null listener means
     * events are only logged.
     */
    public static Handler createAdHandler(String adType, AdCallBackListener listener) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // For example, adType "InterstitialAd" gives the prefix "[InterstitialAd] ".
                String logPrefix = "[" + adType + "] ";
                switch (msg.what) {
                    case EVENT_AD_LOADED:
                        LOG.i(TAG, logPrefix + "Y-AD加载成功");
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                        break;

                    case EVENT_AD_FAILED:
                        // 获取传入的数据
                        String errorMsg = msg.getData().getString("data");
                        LOG.i(TAG, logPrefix + "Y-AD加载失败: " + errorMsg);
                        if (listener != null) {
                            listener.onAdFailed(errorMsg);
                        }
                        break;

                    case EVENT_AD_SHOWN:
                        LOG.i(TAG, logPrefix + "Y-AD展示");
                        if (listener != null) {
                            listener.onAdShown();
                        }
                        break;

                    case EVENT_AD_CLICKED:
                        LOG.i(TAG, logPrefix + "Y-AD点击");
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                        break;

                    case EVENT_AD_REWARDED:
                        // 获取传入的数据
                        String rewardInfo = msg.getData().getString("data");
                        LOG.i(TAG, logPrefix + "Y-AD奖励: " + rewardInfo);
                        if (listener != null) {
                            listener.onAdRewarded(rewardInfo);
                        }
                        break;

                    case EVENT_AD_CLOSED:
                        LOG.i(TAG, logPrefix + "Y-AD关闭");
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                        break;
                        
                    case EVENT_INTERSTITIAL_LOADED:
                        LOG.i(TAG, logPrefix + "插屏Y-AD加载成功");
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                        break;

                    case EVENT_INTERSTITIAL_FAILED:
                        // 获取传入的数据
                        String interstitialErrorMsg = msg.getData().getString("data");
                        LOG.i(TAG, logPrefix + "插屏Y-AD加载失败: " + interstitialErrorMsg);
                        if (listener != null) {
                            listener.onAdFailed(interstitialErrorMsg);
                        }
                        break;

                    case EVENT_INTERSTITIAL_SHOWN:
                        LOG.i(TAG, logPrefix + "插屏Y-AD展示");
                        if (listener != null) {
                            listener.onAdShown();
                        }
                        break;

                    case EVENT_INTERSTITIAL_PLAY_END:
                        LOG.i(TAG, logPrefix + "插屏Y-AD播放结束");
                        if (listener != null) {
                            // The only call to onAdPlayEnd in this class, reached only through
                            // code 10.
                            listener.onAdPlayEnd();
                        }
                        break;

                    case EVENT_INTERSTITIAL_CLICKED:
                        LOG.i(TAG, logPrefix + "插屏Y-AD点击");
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                        break;

                    case EVENT_INTERSTITIAL_CLOSED:
                        LOG.i(TAG, logPrefix + "插屏Y-AD关闭");
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                        break;
                }
            }
        };
    }

    public void invokeLoadRewardA(Activity context, int adId, Bundle extras) {
        // Without a per-call listener, outcomes reach only the log and the static
        // rewardAdListener.
        invokeLoadRewardA(context, adId, extras, null);
    }

    public void invokeLoadRewardA(Activity context, int adId, Bundle extras, OnRewardAdShowListener listener) {
        // 防抖处理
        if (ClickUtil.isFastClick()) {
            return;
        }

        // 检查用户是否已登录
        LoginResult loginResult =  YTSRuntime.getInstance().getCurrentLoginAccount();
        // No account means no request and no onFailed call. Unlike the native loaders, this path
        // gives the caller no failure signal, and it also does not check isShowAd.
        if (loginResult == null) {
            LOG.i(TAG, "未登录");
            return;
        }

        // 准备参数Bundle
        Bundle bundle = new Bundle();
        bundle.putInt("adId", adId);

        bundle.putString("userId", loginResult.getXyAccount());
        if (extras != null) {
            // putAll runs after adId and userId are set, so an extras entry with either key
            // overwrites the value put above.
            bundle.putAll(extras);
        }

        // 创建Handler来处理广告回调
        Handler rewardHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Set only by the reward event. Load and click events are logged but not
                // forwarded, while show, close, failure and reward reach the listener.
                String info = null;
                switch (msg.what) {
                    case EVENT_AD_LOADED:
                        LOG.i(TAG, "反射调用 - 激励视频Y-AD加载成功");
                        break;

                    case EVENT_AD_FAILED:
                        String errorMsg = msg.getData().getString("data");
                        LOG.i(TAG, "反射调用 - 激励视频Y-AD加载失败: " + errorMsg);
                        if (listener != null) {
                            listener.onFailed(errorMsg);
                        }
                        break;

                    case EVENT_AD_SHOWN:
                        LOG.i(TAG, "反射调用 - 激励视频Y-AD展示");
                        if (listener != null) {
                            listener.onShow();
                        }
                        break;

                    case EVENT_AD_CLOSED:
                        LOG.i(TAG, "反射调用 - 激励视频Y-AD关闭");
                        if (listener != null) {
                            listener.onClose();
                        }
                        break;

                    case EVENT_AD_CLICKED:
                        LOG.i(TAG, "反射调用 - 激励视频Y-AD点击");
                        break;

                    case EVENT_AD_REWARDED:
                        info = msg.getData().getString("data");
                        LOG.i(TAG, "反射调用 - 激励视频Y-AD奖励: " + info);

                        // The shared listener is notified first, then the per-call one, both on
                        // the main thread.
                        if (rewardAdListener != null) {
                            rewardAdListener.onAdRewarded(info);
                        }

                        if (listener != null) {
                            listener.onReward(info);
                        }
                        break;
                }
            }
        };

        try {
            // 使用反射获取 AdForPluginManager 类
            Class<?> managerClass = Class.forName(forNameStart + "manager.AdForPluginManager");

            // 获取单例实例
            Object manager = managerClass.getMethod("getInstance").invoke(null);

            // 调用 loadRewardA 方法
            Method loadRewardAMethod = managerClass.getMethod("loadRewardA",
                    Activity.class, Bundle.class, Handler.class);

            // The manager's loadRewardA(Activity, Bundle, Handler) returns at once and reports
            // later through rewardHandler messages.
            loadRewardAMethod.invoke(manager, context, bundle, rewardHandler);

        } catch (Exception e) {
            // Catches a missing class or method as well as an exception thrown inside loadRewardA.
            // In the latter case the InvocationTargetException wrapper normally has no message of
            // its own, so the text ends in "null".
            e.printStackTrace();
            LOG.i(TAG, "反射调用失败: " + e.getMessage());

            // 如果反射调用失败，可以回调失败监听
            if (listener != null) {
                listener.onFailed("反射调用失败: " + e.getMessage());
            }
        }
    }

    // 插屏广告
    public void invokeInitInterstitialAd(Activity context, int adId, Bundle extras) {
        // 检查是否显示广告
        if (!isShowAd() || !ToBIdManager.getAdRoleByPlaceBoxByReflection(adId)) {
            // Returns silently when the advertising flag is off or the manager does not approve
            // this adId. A failed role lookup also counts as not approved.
            return;
        }

        // 检查用户是否已登录
        LoginResult loginResult =  YTSRuntime.getInstance().getCurrentLoginAccount();
        if (loginResult == null) {
            LOG.i(TAG, "未登录");
            return;
        }

        // 准备参数Bundle
        Bundle bundle = new Bundle();
        bundle.putInt("adId", adId);
        // As in the reward path, extras are merged last and can override adId or userId.
        bundle.putString("userId", loginResult.getXyAccount());
        if (extras != null) {
            bundle.putAll(extras);
        }

        // 创建插屏广告的Handler来处理广告回调
        Handler interstitialHandler = createAdHandler("InterstitialAd", new AdCallBackListener(){
            // Only load and show are overridden. Failure, click, close and play-end events fall
            // through to the interface's empty default methods.
            @Override
            public void onAdLoaded() {
                LOG.i(TAG, "插屏Y-AD加载成功");
            }

            @Override
            public void onAdShown() {
                // 添加3秒后自动关闭弹框的逻辑
                new Handler().postDelayed(new Runnable() {
                    // Three seconds after the shown event, this task reads the static mActivity
                    // field of the manager-side AdWrapWindowCallback class and finishes that
                    // activity. new Handler() with no argument binds to the current thread's
                    // looper, which is the main looper here because onAdShown runs inside the
                    // main-looper handler.
                    @Override
                    public void run() {
                        try {
                            // 反射获取AdWrapWindowCallback类的mActivity字段
                            Class<?> windowCallbackClass = Class.forName(forNameStart + "AdWrapWindowCallback");
                            // getDeclaredField finds the field even if it is private,
                            // setAccessible lifts the access check, and get(null) works only
                            // because the field is static.
                            Field mActivityField = windowCallbackClass.getDeclaredField("mActivity");
                            mActivityField.setAccessible(true);

                            // 获取静态字段值（因为是static的）
                            Activity interstitialActivity = (Activity) mActivityField.get(null);

                            // 关闭弹框
                            interstitialActivity.finish();
                            LOG.i(TAG, "插屏Y-AD自动关闭");
                        } catch (Exception e) {
                            // A null mActivity passes the cast but makes finish() throw
                            // NullPointerException. That exception, like a missing class or field,
                            // ends here and is only printed.
                            e.printStackTrace();
                        }
                    }
                }, 3000); // 3000毫秒 = 3秒
            }
        });

        try {
            // 使用反射获取 AdForPluginManager 类
            Class<?> managerClass = Class.forName(forNameStart + "manager.AdForPluginManager");

            // 获取单例实例
            Object manager = managerClass.getMethod("getInstance").invoke(null);

            // 调用 initInterstitialAd 方法
            Method initInterstitialAdMethod = managerClass.getMethod("initInterstitialAd",
                    Activity.class, Bundle.class, Handler.class);

            // Unlike the reward and native paths, a reflection failure here is only logged,
            // because this method has no listener to notify.
            initInterstitialAdMethod.invoke(manager, context, bundle, interstitialHandler);

        } catch (Exception e) {
            e.printStackTrace();
            LOG.i(TAG, "反射调用失败: " + e.getMessage());
        }
    }

    // 公告页
    public void invokeLoadAdNotice(Activity context, FrameLayout adContainer) {
        List<String> advId = new ArrayList<>();
        // Builds a one-element list, so NOTICE_PAGE 13 is sent as ["13"].
        advId.add(NOTICE_PAGE+"");
        invokeLoadAd(context, adContainer, advId);
    }

    // 视频页
    public void invokeLoadAdDraw(Activity context, FrameLayout adContainer) {
        // Overload without a listener; every outcome is then only logged.
        invokeLoadAdDraw(context, adContainer, null);
    }

    public void invokeLoadAdDraw(Activity context, FrameLayout adContainer, AdCallBackListener listener) {
        List<String> advId = new ArrayList<>();
        advId.add(Video_PAGE + "");
        invokeLoadAd(context, adContainer, advId, listener);
    }

    public void invokeLoadAd(Activity context, FrameLayout adContainer, List<String> adIdList) {
        // Delegates with a null listener, so failures such as a missing login are only logged.
        invokeLoadAd(context, adContainer, adIdList, null);
    }

    public void invokeLoadAd(Activity context, FrameLayout adContainer, List<String> adIdList, AdCallBackListener listener) {
        // 检查用户是否已登录
        LoginResult loginResult =  YTSRuntime.getInstance().getCurrentLoginAccount();
        // Not being logged in is reported both to the log and to the listener, and no manager call
        // is made.
        if (loginResult == null) {
            LOG.i(TAG, "未登录");

            if (listener != null) {
                listener.onAdFailed("未登录");
            }
            return;
        }

        // 准备参数Bundle
        Bundle bundle = new Bundle();

        if (adIdList != null && !adIdList.isEmpty()) {
            // The list is serialized to JSON, for example ["18"]. A null or empty list fails
            // before userId is added and before any reflection.
            bundle.putString("adIdList", GsonUtil.bean2Json(adIdList));
        }else {
            LOG.i(TAG, "adIdList 不能为空");
            if (listener != null) {
                listener.onAdFailed("adIdList 不能为空");
            }
            
            return;
        }
        bundle.putString("userId", loginResult.getXyAccount());

        // 创建Handler来处理广告回调
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Logged for every event. The value is null for events that carry no data.
                String message = msg.getData().getString("data");
                LOG.i(TAG, "反射调用 - 原生Y-AD handleMessage: " + message);
                
                switch (msg.what) {
                    case EVENT_AD_LOADED:
                        LOG.i(TAG, "反射调用 - 原生Y-AD加载成功");
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                        break;

                    case EVENT_AD_FAILED:
                        String errorMsg = msg.getData().getString("data");
                        LOG.i(TAG, "反射调用 - 原生Y-AD加载失败: " + errorMsg);
                        if (listener != null) {
                            listener.onAdFailed(errorMsg);
                        }
                        break;

                    case EVENT_AD_SHOWN:
                        LOG.i(TAG, "反射调用 - 原生Y-AD展示");
                        if (listener != null) {
                            listener.onAdShown();
                        }
                        break;

                    case EVENT_AD_CLICKED:
                        LOG.i(TAG, "反射调用 - 原生Y-AD点击");
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                        break;

                    case EVENT_AD_CLOSED:
                        LOG.i(TAG, "反射调用 - 原生Y-AD关闭");
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                        break;
                }
            }
        };

        try {
            // 使用反射获取 AdForPluginManager 类
            Class<?> managerClass = Class.forName(forNameStart + "manager.AdForPluginManager");

            // 获取单例实例
            Object manager = managerClass.getMethod("getInstance").invoke(null);

            // 调用 loadAdConcurrent 方法
            Method loadAdMethod = managerClass.getMethod("loadAdConcurrent",
                    Activity.class, View.class, Bundle.class, Handler.class);

            // Calls the same loadAdConcurrent method as invokeLoadAdConcurrent, but discards the
            // returned request id, so this load cannot be cancelled or shown later by id.
            loadAdMethod.invoke(manager, context, adContainer, bundle, handler);

        } catch (Exception e) {
            e.printStackTrace();
            LOG.i(TAG, "反射调用失败: " + e.getMessage());

            // 如果反射调用失败，可以回调失败监听
            if (listener != null) {
                // The listener receives the reflection error text, which may end in "null" when
                // the invoked method itself threw.
                listener.onAdFailed("反射调用失败: " + e.getMessage());
            }
        }
    }

    /**
     * 判断错误消息中是否包含广告位ID
     * @param errorMsg 错误消息
     * @param adIdList 广告位ID列表
     * @return 是否包含广告位ID
     */
    private boolean isPlacementIdInError(String errorMsg, List<String> adIdList) {
        // Empty or null inputs never match, so the caller drops such failures.
        if (errorMsg == null || errorMsg.isEmpty() || adIdList == null || adIdList.isEmpty()) {
            return false;
        }
        
        // 遍历广告位ID列表，检查是否在错误消息中
        for (String adId : adIdList) {
            try {
                // 获取广告位ID对应的真实advertId
                String placementId = getAdPlacementIdByReflection(Integer.parseInt(adId));
                if (placementId != null && !placementId.isEmpty() && errorMsg.contains(placementId)) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // A non-numeric entry ends the scan with false, even when a later entry would have
                // matched.
                LOG.i(TAG, "adId 格式错误: " + adId);
                return false;
            }
        }
        
        return false;
    }


    /**
     * Any failure returns false, so callers treat it as "don't show". This covers a missing class
     * or method, an exception inside the manager, and a null result, because unboxing null for the
     * boolean return throws NullPointerException, which is caught here.
     */
    public static boolean getAdRoleByPlaceBoxByReflection(int adId) {
        try {
            // 使用反射获取 AdForPluginManager 类
            Class<?> managerClass = Class.forName(forNameStart + "manager.AdForPluginManager");

            // 获取单例实例
            Object manager = managerClass.getMethod("getInstance").invoke(null);

            // 调用 getAdRoleByPlaceBox 方法
            Method getAdRoleMethod = managerClass.getMethod("getAdRoleByPlaceBox",
                    int.class);

            return (Boolean) getAdRoleMethod.invoke(manager, adId);

        } catch (Exception e) {
            e.printStackTrace();
            LOG.i(TAG, "反射调用getAdRoleByPlaceBox失败: " + e.getMessage());

            return false;
        }
    }

    /**
     * Returns the placement id for an adId, or null when the manager returns null or any
     * reflective step fails.
     */
    public static String getAdPlacementIdByReflection(int adId) {
        try {
            // 使用反射获取 AdForPluginManager 类
            Class<?> managerClass = Class.forName(forNameStart + "manager.AdForPluginManager");

            // 获取单例实例
            Object manager = managerClass.getMethod("getInstance").invoke(null);

            // 调用 getAdRoleByPlaceBoxResult 方法
            Method getAdRoleResultMethod = managerClass.getMethod("getAdRoleByPlaceBoxResult",
                    int.class);

            // 获取result对象
            Object result = getAdRoleResultMethod.invoke(manager, adId);

            if (result != null) {
                // 如果result是String类型，直接返回
                if (result instanceof String) {
                    return (String) result;
                }

                // 否则通过反射调用getPlacementId方法获取广告位ID
                Method getPlacementIdMethod = result.getClass().getMethod("getPlacementId");
                return (String) getPlacementIdMethod.invoke(result);
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.i(TAG, "反射调用getAdPlacementId失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 加载视频页广告 (并发策略)
     * @param context Activity上下文
     * @param adContainer 广告容器View
     * @param listener 广告回调监听器
     * @return 返回requestId，用于后续取消加载操作
     */
    public String invokeLoadAdDrawConcurrent(Activity context, FrameLayout adContainer, AdCallBackListener listener) {
        // Returns the request id from the manager, or null on any early failure, which callers
        // must handle before showing or cancelling.
        List<String> advId = new ArrayList<>();
        advId.add(Video_PAGE + "");
        return invokeLoadAdConcurrent(context, adContainer, advId, listener);
    }

    /**
     * 加载广告 (并发策略)
     * @param context Activity上下文
     * @param adContainer 广告容器View
     * @param adIdList 广告ID列表
     * @param listener 广告回调监听器
     * @return 返回requestId，用于后续取消加载操作
     */
    public String invokeLoadAdConcurrent(Activity context, FrameLayout adContainer, List<String> adIdList, AdCallBackListener listener) {
        // 检查用户是否已登录
        LoginResult loginResult =  YTSRuntime.getInstance().getCurrentLoginAccount();
        // Returns null without calling the manager, after telling the listener that there is no
        // login.
        if (loginResult == null) {
            LOG.i(TAG, "未登录");

            if (listener != null) {
                listener.onAdFailed("未登录");
            }
            return null;
        }

        // 准备参数Bundle
        Bundle bundle = new Bundle();

        if (adIdList != null && !adIdList.isEmpty()) {
            // Same JSON packing as invokeLoadAd. An empty list returns null and reports the
            // empty-list message.
            bundle.putString("adIdList", GsonUtil.bean2Json(adIdList));
        }else {
            LOG.i(TAG, "adIdList 不能为空");
            if (listener != null) {
                listener.onAdFailed("adIdList 不能为空");
            }
            return null;
        }
        // The list is copied just below, so later changes to the caller's list don't change which
        // failures are reported.
        bundle.putString("userId", loginResult.getXyAccount());
        
        // 只上报错误信息中含有本次请求广告位ID的失败
        final List<String> finalAdIdList = new ArrayList<>(adIdList);

        // 创建Handler来处理广告回调
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case EVENT_AD_LOADED:
                        LOG.i(TAG, "并发加载 - 原生Y-AD加载成功");
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                        break;

                    case EVENT_AD_FAILED:
                        // 从bundle中获取真正的错误信息
                        String errorMsg = msg.getData().getString("data");
                        LOG.i(TAG, "并发加载 - 原生Y-AD加载失败: " + errorMsg);

                        if (listener != null) {
                           // Forwards a failure only when its text contains the placement id of a
                           // requested slot. Other failures from the shared concurrent loader are
                           // logged and dropped, so the listener may get no failure at all while
                           // the load does not finish.
                           if (isPlacementIdInError(errorMsg, finalAdIdList)) {
                               listener.onAdFailed(errorMsg);
                           }
                        }
                        break;

                    case EVENT_AD_SHOWN:
                        LOG.i(TAG, "并发加载 - 原生Y-AD展示");
                        if (listener != null) {
                            listener.onAdShown();
                        }
                        break;

                    case EVENT_AD_CLICKED:
                        LOG.i(TAG, "并发加载 - 原生Y-AD点击");
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                        break;

                    case EVENT_AD_CLOSED:
                        LOG.i(TAG, "并发加载 - 原生Y-AD关闭");
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                        break;
                }
            }
        };

        try {
            // 使用反射获取 AdForPluginManager 类
            Class<?> managerClass = Class.forName(forNameStart + "manager.AdForPluginManager");

            // 获取单例实例
            Object manager = managerClass.getMethod("getInstance").invoke(null);

            // 调用广告管理器的 loadAdConcurrent 方法
            Method loadAdConcurrentMethod = managerClass.getMethod("loadAdConcurrent",
                    Activity.class, View.class, Bundle.class, Handler.class);

            // 调用方法并获取返回的requestId
            return (String) loadAdConcurrentMethod.invoke(manager, context, adContainer, bundle, handler);

        } catch (Exception e) {
            e.printStackTrace();
            LOG.i(TAG, "反射调用loadAdConcurrent失败: " + e.getMessage());

            // 如果反射调用失败，可以回调失败监听
            if (listener != null) {
                listener.onAdFailed("反射调用失败: " + e.getMessage());
            }
            // Null signals failure, and the listener has already been told why.
            return null;
        }
    }

    /**
     * 展示并发加载的原生广告
     * @param requestId 广告加载时返回的requestId
     * @param context Activity上下文
     * @param adContainer 广告容器View
     * @param listener 广告展示回调监听器
     * @return 是否展示成功
     */
    public boolean invokeShowConcurrentNativeAd(String requestId, Activity context, FrameLayout adContainer, AdCallBackListener listener) {
        // 参数校验
        if (requestId == null || requestId.isEmpty()) {
            // Rejects a missing id before any reflection. This covers the null returned by a
            // failed invokeLoadAdConcurrent.
            LOG.i(TAG, "requestId 不能为空");
            if (listener != null) {
                listener.onAdFailed("requestId 不能为空");
            }
            return false;
        }

        // 创建Handler来处理广告回调
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only failure and shown events are forwarded. Other codes the manager may send
                // for this display are ignored.
                switch (msg.what) {
                    case EVENT_AD_FAILED:
                        // 从bundle中获取真正的错误信息
                        String errorMsg = msg.getData().getString("data");
                        LOG.i(TAG, "展示并发广告 - 广告展示失败: " + errorMsg);
                        if (listener != null) {
                            listener.onAdFailed(errorMsg);
                        }
                        break;

                    case EVENT_AD_SHOWN:
                        LOG.i(TAG, "展示并发广告 - 广告展示成功");
                        if (listener != null) {
                            listener.onAdShown();
                        }
                        break;
                }
            }
        };

        try {
            // 使用反射获取 AdForPluginManager 类
            Class<?> managerClass = Class.forName(forNameStart + "manager.AdForPluginManager");

            // 获取单例实例
            Object manager = managerClass.getMethod("getInstance").invoke(null);

            // 调用广告管理器的 showConcurrentNativeAdWithHandler 方法
            Method showConcurrentNativeAdMethod = managerClass.getMethod("showConcurrentNativeAdWithHandler",
                    String.class, Activity.class, View.class, Handler.class);

            // 调用方法
            showConcurrentNativeAdMethod.invoke(manager, requestId, context, adContainer, handler);
            // True means only that the reflective call returned without throwing. Whether the ad
            // actually appeared arrives later as a handler message.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            LOG.i(TAG, "反射调用showConcurrentNativeAd失败: " + e.getMessage());

            // 如果反射调用失败，回调失败监听
            if (listener != null) {
                listener.onAdFailed("反射调用失败: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * 取消加载广告
     * @param requestId 广告加载时返回的requestId
     */
    public void invokeCancelLoadAd(String requestId) {
        // 检查requestId是否有效
        if (requestId == null || requestId.isEmpty()) {
            // A null or empty id is a silent no-op, so passing a failed load's null result here is
            // harmless.
            return;
        }

        try {
            // 使用反射获取 AdForPluginManager 类
            Class<?> managerClass = Class.forName(forNameStart + "manager.AdForPluginManager");

            // 获取单例实例
            Object manager = managerClass.getMethod("getInstance").invoke(null);

            // 调用广告管理器的 cancelLoadAd 方法
            Method cancelLoadAdMethod = managerClass.getMethod("cancelLoadAd", String.class);

            // 调用方法取消加载
            cancelLoadAdMethod.invoke(manager, requestId);
            
            // Logged only after cancelLoadAd returns normally.
            LOG.i(TAG, "取消广告加载: " + requestId);

        } catch (Exception e) {
            e.printStackTrace();
            // Cancellation failures are only logged. The caller gets no signal that the load may
            // still deliver events.
            LOG.i(TAG, "反射调用cancelLoadAd失败: " + e.getMessage());
        }
    }


    /**
     * Per-call reward callbacks. All four methods are abstract, so an implementation must supply
     * each one even if it is unused.
     */
    public interface OnRewardAdShowListener{
        void onShow();
        void onReward(String info);
        void onClose();
        void onFailed(String msg);
    }

    /**
     * Every method has an empty default, so implementations override only the events they need. A
     * handler that calls a method that wasn't overridden simply does nothing.
     */
    public interface AdCallBackListener{
        /**
         * 广告加载成功
         */
        default void onAdLoaded() {
        }
        
        /**
         * 广告加载失败
         * @param errorMsg 错误信息
         */
        default void onAdFailed(String errorMsg) {
        }
        
        /**
         * 广告展示
         */
        default void onAdShown() {
        }
        
        /**
         * 广告点击
         */
        default void onAdClicked() {
        }
        
        /**
         * 广告奖励
         * @param info 奖励信息
         */
        default void onAdRewarded(String info) {
        }
        
        /**
         * 广告关闭
         */
        default void onAdClosed() {
        }
        
        /**
         * 广告播放结束
         */
        default void onAdPlayEnd() {
        }
    }

}
