/*
 * Turns JSON messages from the game into host-side actions and sends some results back. init
 * parses a message into a GameDataCallBean and branches on its type code; several branches use its
 * configID string as the payload for floating-panel text, the sensitive-word check or the sound
 * toggle. wordCheck and reportGameSound call the network API asynchronously. The word check
 * answers the game through Launcher.onPluginMessage, while the sound report only logs its outcome.
 * Callers reach it through the single shared instance from getInstance.
 */
package com.lordalia.stvgamesdk.plugin.business;

import android.text.TextUtils;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.ClientBehaviorEvent;
import com.lordalia.stvgamesdk.plugin.bean.ClientBehaviorReport;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.bean.SensitiveWord;
import com.lordalia.stvgamesdk.plugin.constant.PluginConstants;
import com.lordalia.stvgamesdk.plugin.framework.utils.PackageUtil;
import com.lordalia.stvgamesdk.plugin.im.tencent.utils.SPUtils;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.GsonUtil;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.Utils;
import com.lordalia.stvgamesdk.plugin.windows.FloatingPanelManager;
import com.lordalia.stvgamesdk.plugin.windows.TipServerNameManager;

import java.util.ArrayList;
import java.util.List;

public class GameDataCallBackManager {
    /**
     * Created on the first getInstance call and reused after that; the private constructor keeps
     * other code from making more.
     */
    private static GameDataCallBackManager instance;

    private GameDataCallBackManager() {

    }

    public static GameDataCallBackManager getInstance() {
        if (instance == null) {
            instance = new GameDataCallBackManager();
        }
        return instance;
    }

    /**
     * Type codes 0 to 5 each trigger one action, and any other code falls to default and does
     * nothing. Cases 2 to 5 all read configID and skip the action when it is null or empty.
     */
    public void init(String msg) {
        GameDataCallBean gameDataCallBean = GsonUtil.parseJsonToBean(msg, GameDataCallBean.class);
        LOG.all("GameDataCallBean:" + msg);
        switch (gameDataCallBean.getGameDataType()) {
            case 0:
                //显示退出
                Launcher.getInstance().onShowExit(0);
                break;
            case 1:
                //显示新服提示
                String gameAccount = SPUtils.getInstance().getString("GameAccountIsNew");
                if (!TextUtils.isEmpty(gameAccount)) {
                    new TipServerNameManager(Launcher.activity).show(gameAccount);
                    SPUtils.getInstance().put("GameAccountIsNew", "");
                }

                break;
            case 2:
                //设置浮窗目标文本
                String id = gameDataCallBean.getConfigID();
                if (!TextUtils.isEmpty(id)) {
                    FloatingPanelManager.getInstance().setTargetText(id);
                }

                break;
            case 3:
                //设置浮窗第二目标文本
                String targetText2 = gameDataCallBean.getConfigID();
                if (!TextUtils.isEmpty(targetText2)) {
                    FloatingPanelManager.getInstance().setTargetText2(targetText2);
                }

                break;
            case 4:
                //敏感词查询
                String word = gameDataCallBean.getConfigID();
                if (!TextUtils.isEmpty(word)) {
                    wordCheck(word);
                }
                break;
            case 5:
                //上报声音开关
                String sound = gameDataCallBean.getConfigID();
                if (!TextUtils.isEmpty(sound)) {
                    reportGameSound(sound);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The result arrives later through the callback, not as a return value. On a request error the
     * game receives a SensitiveWord with isContainsSw set to -1, serialized by GsonUtil. A
     * successful but null response sends no message at all.
     */
    public void wordCheck(String word) {
        Api.checkSensitiveWord(word, new JsonCallback<SensitiveWord>() {
            @Override
            public void onError(Exception e) {
                SensitiveWord sensitiveWord = new SensitiveWord();
                sensitiveWord.setIsContainsSw(-1);
                Launcher.getInstance().onPluginMessage(GsonUtil.bean2Json(sensitiveWord));
            }

            @Override
            public void onResponse(SensitiveWord response) {
                if (response != null)
                    Launcher.getInstance().onPluginMessage(GsonUtil.bean2Json(response));
            }
        });
    }
    
    /**
     * Builds a single COUNT event in the game domain and sends it inside a report; the sound state
     * changes only the statName text. Any exception while building or sending is caught and
     * logged, so callers never see a failure, and network errors and replies are only logged.
     */
    public void reportGameSound(String state) {
        try {
            // 构造上报数据
            ClientBehaviorEvent event = new ClientBehaviorEvent();
            event.setClientEventTime(System.currentTimeMillis() / 1000);
            event.setStatCategory("COUNT");
            event.setBusinessDomain("game");
            event.setEventName("game_sound_toggle");
            
            // 设置用户信息
            LoginResult loginResult = YTSRuntime.getInstance().getCurrentLoginAccount();
            // With no logged-in account, both account fields stay null but the event is still
            // sent.
            if (loginResult != null) {
                event.setXyAccount(loginResult.getXyAccount());
                event.setGameAccount(loginResult.getGameAccount());
            }
            
            // 设置游戏信息
            event.setStatId(String.valueOf(Launcher.mAppId));
            event.setSubStatId(String.valueOf(Launcher.mChannel));
            event.setExtStr1(String.valueOf(Utils.appVersionCode(Launcher.activity)));
            event.setExtStr2(PluginConstants.SDK_VERSION_NAME);
            
            // 设置统计名称
            if ("1".equals(state)) {
                event.setStatName("声音开启");
            } else {
                event.setStatName("声音关闭");
            }
            
            // 设置计数
            event.setCount(1);
            
            List<ClientBehaviorEvent> events = new ArrayList<>();
            events.add(event);
            
            // 构造上报数据
            ClientBehaviorReport report = new ClientBehaviorReport();
            // The report carries the version name from PackageUtil, while the event carries the
            // version code; the app id appears in both the report and the event's statId.
            report.setDeviceId(YTSRuntime.getInstance().deviceId());
            report.setAppId(String.valueOf(Launcher.mAppId));
            report.setChannel(Launcher.mChannel);
            report.setPlatform("Android");
            report.setAppVersion(PackageUtil.getVersionName());
            report.setEvents(events);
            
            // 调用上报API
            Api.shoppingBehaviorReport(report, new JsonCallback<Object>() {
                @Override
                public void onError(Exception e) {
                    LOG.e("GameDataCallBack", "reportGameSound onError: " + e.getMessage());
                }

                @Override
                public void onResponse(Object response) {
                    LOG.i("GameDataCallBack", "reportGameSound onResponse: " + response);
                }
            });
        } catch (Exception e) {
            LOG.e("GameDataCallBack", "reportGameSound exception: " + e.getMessage());
        }
    }
}
