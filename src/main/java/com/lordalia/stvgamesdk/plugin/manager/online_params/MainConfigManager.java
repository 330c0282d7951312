/*
 * Builds and serves main-page entry settings from the online parameters held by
 * OnlineConfigHelper. One lazily created instance keeps a LinkedHashMap from template key to
 * MainConfig. getCurrentChannelOpenConfig rebuilds that map on each call, keeps the entries whose
 * open flag is set, and returns them sorted by MainConfigComparator through SortUtil. isConfigOpen
 * reads the open flag, rebuilding the map first when it is empty, while cloudShowItem checks the
 * string status plus the channel, device and system lists of a cached entry.
 */
package com.lordalia.stvgamesdk.plugin.manager.online_params;

import android.content.Context;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.bean.MainConfig;
import com.lordalia.stvgamesdk.plugin.bean.MainConfigNew;
import com.lordalia.stvgamesdk.plugin.cloud.comment.CloudUtil;
import com.lordalia.stvgamesdk.plugin.framework.utils.SortUtil;
import com.lordalia.stvgamesdk.plugin.framework.utils.StringUtil;
import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.OnlineConfigHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面在线参数全局管理类
 *
 */
public class MainConfigManager {

    /**
     * 管理类实例
     */
    private static volatile MainConfigManager mIns;

    /**
     * 存储 "主页面条目" 与 "在线参数" 的关系映射
     */
    private LinkedHashMap<String, MainConfig> mMainConfigs;

    /**
     * 条目顺序排序器
     */
    private MainConfigComparator mComparator;

    /**
     * @return 返回管理类实例
     */
    public static MainConfigManager getIns() {

        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second null check stops two threads from creating separate instances.
        if (mIns == null) {

            synchronized (MainConfigManager.class) {

                if (mIns == null) {
                    mIns = new MainConfigManager();
                }
            }
        }

        return mIns;
    }

    private MainConfigManager() {

        mMainConfigs = new LinkedHashMap<>();
        mComparator = new MainConfigComparator();

        // The map is empty when no online parameters have been loaded yet; isConfigOpen retries
        // the build in that case.
        LinkedHashMap<String, MainConfig> mainConfigs = initMainConfigsInternal();
        mMainConfigs.clear();
        mMainConfigs.putAll(mainConfigs);
    }

    /**
     * 初始化全局存储配置对象
     */
    private LinkedHashMap<String, MainConfig> initMainConfigsInternal() {

        /*
         * 存储主屏配置的键值存储集合
         */
        LinkedHashMap<String, MainConfig> mainConfigs = new LinkedHashMap<>();

        /*
         * 读取在线参数
         */
        List<MainConfigNew> list = OnlineConfigHelper.getInstance().getConfigOnlineParamsData();

        if (list == null || list.isEmpty()) {
            return mainConfigs;
        }

        // Each online item becomes one MainConfig, with status 1 meaning open and any other value
        // closed. A duplicate template key replaces the earlier value but keeps that key's first
        // position in the order.
        for (MainConfigNew mcn : list) {

            MainConfig mainConfig = new MainConfig();

            mainConfig.setOpen(1 == mcn.getStatus());
            mainConfig.setNumber(mcn.getTemplateRank());
            mainConfig.setTitle(mcn.getTemplateName());

            // 组装参数到列表
            mainConfig.setDescribe(mcn.getTemplateDescription());
            mainConfig.setDownloadUrl(mcn.getLinkUrl());
            mainConfig.setTemplateIconUrl(mcn.getTemplateIconUrl());
            mainConfigs.put(mcn.getTemplateKey(), mainConfig);
        }

        return mainConfigs;
    }

    public static void i(String tag, String message) {  // 日志按Block分段打印
        // The page size shrinks with the tag length: tag "TAG" gives 1998, so a 5000-character
        // message is logged as pieces of 1998, 1998 and 1004 characters, and an empty message is
        // logged once.
        int blockSize = 2001 - tag.length();
        String currentPage;

        while (message.length() > blockSize) {
            currentPage = message.substring(0, blockSize);
            message = message.substring(blockSize);
            LOG.i(tag, currentPage);
        }
        LOG.i(tag, message);
    }

    /**
     * @return 在线参数集合
     */
    public Map<String, MainConfig> getCurrentChannelOpenConfig(Context context) {

        // Without a channel this returns null instead of a map, so callers must handle null.
        if (StringUtil.isEmpty(Launcher.mChannel)) {
            LOG.e("TAG", "似乎出了点问题");
            return null;
        }

        // The cached map is replaced on every call, so new values under the same keys count too.
        mMainConfigs = initMainConfigsInternal();// 保证侧边栏列表数据与在线返回参数实体对象实时更新

        /*
         * 根据在线配置 将 “当前渠道展示的主页配置” 放入以下集合
         */
        Map<String, MainConfig> openConfigs = new LinkedHashMap<>();

        if (mMainConfigs.size() > 0) {
            for (Map.Entry<String, MainConfig> entry : mMainConfigs.entrySet()) {

                String configName = entry.getKey();

                MainConfig mainConfig = entry.getValue();

                if (mainConfig != null) {
                    LOG.e("侧边栏在线参数具体对象", configName + "：" + mainConfig.toString());
                }

                // Filtering goes through isConfigOpen, which reads only the open flag set from the
                // status value.
                if (isConfigOpen(context, configName)) {
                    openConfigs.put(configName, mainConfig);
                }
            }
        }
        return SortUtil.sortMapByValue(openConfigs, mComparator);
    }

    public boolean isConfigOpen(Context context, String configName) {

        // Rebuilds lazily when the map is empty, and answers false if the online parameters are
        // still missing.
        if (mMainConfigs == null || mMainConfigs.size() == 0) {
            mMainConfigs = initMainConfigsInternal();

            if (mMainConfigs == null || mMainConfigs.size() == 0) {
                return false;
            }
        }

        MainConfig mainConfig = mMainConfigs.get(configName);

        // Config names that are not in the map are treated as closed.
        if (mainConfig == null) {
            return false;
        }

        return mainConfig.isOpen();//统一status 开关 true 开启 false 关闭
    }

    public boolean cloudShowItem(Context context, String configName) {
        String channel = Launcher.mChannel;
        // Uses the current cached map without rebuilding it, so the result follows whichever build
        // ran last.
        if (mMainConfigs.size() == 0) {
            return false;
        }
        MainConfig mainConfig = mMainConfigs.get(configName);
        if (mainConfig == null) {
            return false;
        }

        LOG.e("mainConfig.toString: ", mainConfig.toString());

        // 1.配置是否Open 且当前渠道不在黑名单
        // 2.当前渠道是否在白名单
        // 3.设备与系统能否运行

        boolean isChannelEnable = false;
        boolean isDeviceEnable = false;
        boolean isSystemEnable = false;

        boolean isTv = DensityUtil.isTvOption(context);
        String status = mainConfig.getStatus();
        List<String> allowChannels = mainConfig.getAllowChannels();
        List<String> ignoreChannels = mainConfig.getIgnoreChannels();
        List<String> devicePlatform = mainConfig.getDevicePlatform();
        List<String> systemPlatform = mainConfig.getSystemPlatform();

        // The status text must be "open" in any letter case and the channel must not be in the
        // ignore list; after that, the channel, device and system flags must all be true.
        if (!("open".equalsIgnoreCase(status) && !ignoreChannels.contains(channel))) {
            return false;
        }
        if (allowChannels.contains("all") || allowChannels.contains(channel)) {
            isChannelEnable = true;
        }
        // Stream apps need "cloud" listed explicitly; "all" does not count for them.
        if (CloudUtil.isStreamApp()) {
            isDeviceEnable = devicePlatform.contains("cloud");
        } else {
            if (isTv) {
                if (devicePlatform.contains("all") || devicePlatform.contains("tv")) {
                    isDeviceEnable = true;
                }
            } else {
                if (devicePlatform.contains("all") || devicePlatform.contains("phone")) {
                    isDeviceEnable = true;
                }
            }
        }
        if (systemPlatform.contains("all") || systemPlatform.contains("android")) {
            isSystemEnable = true;
        }
        LOG.i("Robin", "isConfigOpen, configName: " + configName);
        LOG.i("Robin", "isChannelEnable: " + isChannelEnable);
        LOG.i("Robin", "isDeviceEnable: " + isDeviceEnable);
        LOG.i("Robin", "isSystemEnable: " + isSystemEnable);
        // Example: status "OPEN", allowed channels ["all"], device ["tv"] and system ["android"]
        // give true on a TV outside a stream app, and false on a phone, which would need "phone"
        // or "all".
        return isChannelEnable && isDeviceEnable && isSystemEnable;
    }
}
