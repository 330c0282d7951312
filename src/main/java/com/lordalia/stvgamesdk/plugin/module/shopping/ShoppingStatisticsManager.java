/*
 * Stores shopping behavior locally and sends it in aggregate: product impressions, buy-now taps
 * and timed stays on product detail pages. Each record call reads the whole JSON list under its
 * key from PreferenceUitl, appends one entry and writes the list back, keeping only the newest
 * MAX_STORAGE entries. Detail stays go through a ProductDetailTracker held for each product id
 * between enterDetailPage and exitDetailPage, paused and resumed by the foreground and background
 * notifications. Only stays that reach the threshold become duration records. reportImpressions
 * snapshots the three lists, merges them into events per account and product, and after a
 * successful response drops the sent prefix of each list.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.ClientBehaviorEvent;
import com.lordalia.stvgamesdk.plugin.bean.ClientBehaviorReport;
import com.lordalia.stvgamesdk.plugin.framework.utils.PackageUtil;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.ProductDetailDuration;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.ProductImpression;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;
import com.lordalia.stvgamesdk.plugin.utils.GsonUtil;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 商品统计管理器
 * 负责统计商品展示次数、详情页停留时长和立即购买，并聚合上报
 * 
 * <p>数据存储：</p>
 * <ul>
 *   <li>使用 PreferenceUitl 本地持久化</li>
 *   <li>展示时长记录：包含 xyAccount，用于聚合上报</li>
 *   <li>展示次数记录：每次展示一条记录，包含 xyAccount，用于聚合上报</li>
 * </ul>
 * 
 * <p>上报机制：</p>
 * <ul>
 *   <li>通过 Api.shoppingBehaviorReport 上报</li>
 *   <li>按 xyAccount 和 productId 聚合为行为事件</li>
 * </ul>
 */
public class ShoppingStatisticsManager {
    
    private static final String TAG = "ShoppingStatistics";
    
    private static final String KEY_PRODUCT_IMPRESSIONS = "product_impressions";
    private static final String KEY_PRODUCT_DETAIL_DURATIONS = "product_detail_durations";
    private static final String KEY_PRODUCT_BUY_NOW = "product_buy_now";
    /**
     * Cap on each stored list; saving more than this keeps only the newest 1000 entries.
     */
    private static final int MAX_STORAGE = 1000;
    /**
     * Real-time delay after which a posted tracker marks its stay as long enough to record.
     */
    private static final long DETAIL_DURATION_DELAY_MS = 3000;
    
    /**
     * Declared volatile so the double-checked getInstance publishes a fully constructed instance.
     */
    private static volatile ShoppingStatisticsManager instance;
    private Context context;
    private PreferenceUitl preferenceUitl;
    /**
     * Bound to the main looper, so tracker runs execute on the UI thread.
     */
    private final Handler handler;
    
    /**
     * Open detail-page trackers keyed by product id, with at most one tracker per id.
     */
    private final Map<Long, ProductDetailTracker> detailTrackers;
    
    /**
     * Only the context from the first call is used; the arguments of later calls are ignored.
     */
    public static ShoppingStatisticsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ShoppingStatisticsManager.class) {
                if (instance == null) {
                    instance = new ShoppingStatisticsManager(context);
                }
            }
        }
        return instance;
    }
    
    private ShoppingStatisticsManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.preferenceUitl = PreferenceUitl.getInstance(this.context);
        this.handler = new Handler(Looper.getMainLooper());
        this.detailTrackers = new HashMap<>();
    }
    
    /**
     * 商品详情页计时器
     */
    private class ProductDetailTracker implements Runnable {
        private final long productId;
        private final String productName;
        private final long priceInCents;
        private long startTimeMillis;
        /**
         * Foreground time banked from finished resume-to-pause intervals; the open interval since
         * lastResumeTimeMillis is added when the value is read.
         */
        private long totalForegroundMillis;
        private long lastResumeTimeMillis;
        private boolean thresholdReached;
        /**
         * True while the app is in the background; this makes repeated pause or resume calls do
         * nothing.
         */
        private boolean isPaused;
        
        ProductDetailTracker(long productId, String productName, long priceInCents) {
            this.productId = productId;
            this.productName = productName;
            this.priceInCents = priceInCents;
            this.startTimeMillis = System.currentTimeMillis();
            this.totalForegroundMillis = 0;
            this.lastResumeTimeMillis = startTimeMillis;
            this.thresholdReached = false;
            this.isPaused = false;
        }
        
        @Override
        public void run() {
            // Runs from the handler after DETAIL_DURATION_DELAY_MS of real time, background time
            // included, so the flag can be set before three foreground seconds have passed.
            thresholdReached = true;
        }
        
        void onAppForeground() {
            if (isPaused) {
                lastResumeTimeMillis = System.currentTimeMillis();
                isPaused = false;
            }
        }
        
        void onAppBackground() {
            if (!isPaused) {
                // Example: resumed at 10000 ms and backgrounded at 13500 ms adds 3500 ms.
                totalForegroundMillis += System.currentTimeMillis() - lastResumeTimeMillis;
                isPaused = true;
            }
        }
        
        int getElapsedSeconds() {
            long totalMillis = totalForegroundMillis;
            if (!isPaused) {
                totalMillis += System.currentTimeMillis() - lastResumeTimeMillis;
            }
            // Truncates to whole seconds, so 2999 ms gives 2.
            return (int) (totalMillis / 1000);
        }
        
        boolean isThresholdReached() {
            if (thresholdReached) {
                return true;
            }
            // Used when the delayed run has not fired: three counted foreground seconds also meet
            // the threshold.
            if (getElapsedSeconds() >= 3) {
                thresholdReached = true;
                return true;
            }
            return false;
        }
    }
    
    /**
     * 进入商品详情页
     */
    public void enterDetailPage(long productId, String productName, long priceInCents) {
        // Non-positive ids are not tracked.
        if (productId <= 0) {
            return;
        }
        // A second enter for a product that is already open is ignored, so the first start time is
        // kept.
        if (detailTrackers.containsKey(productId)) {
            return;
        }
        
        ProductDetailTracker tracker = new ProductDetailTracker(productId, productName, priceInCents);
        detailTrackers.put(productId, tracker);
        // Posted once; exitDetailPage removes it if the page closes earlier.
        handler.postDelayed(tracker, DETAIL_DURATION_DELAY_MS);
    }
    
    /**
     * 退出商品详情页
     */
    public void exitDetailPage(long productId) {
        // The tracker is removed first, so a second exit for the same id finds nothing and records
        // nothing.
        ProductDetailTracker tracker = detailTrackers.remove(productId);
        if (tracker != null) {
            // Stops a pending run from firing for a tracker that has already been discarded.
            handler.removeCallbacks(tracker);
            if (tracker.isThresholdReached()) {
                int elapsedSeconds = tracker.getElapsedSeconds();
                // Example: if the delayed run set the flag but only 2 foreground seconds were
                // counted, a 2-second record is stored; 0 seconds stores nothing.
                if (elapsedSeconds > 0) {
                    recordProductDetailDuration(
                        productId, 
                        tracker.productName, 
                        tracker.priceInCents, 
                        elapsedSeconds
                    );
                }
            }
        }
    }
    
    /**
     * 应用回到前台
     */
    public void notifyAppForeground() {
        // Only trackers for pages that are open now are resumed. A tracker created while the app
        // is in the background starts unpaused and counts from its creation.
        for (ProductDetailTracker tracker : detailTrackers.values()) {
            tracker.onAppForeground();
        }
    }
    
    /**
     * 应用进入后台
     */
    public void notifyAppBackground() {
        for (ProductDetailTracker tracker : detailTrackers.values()) {
            tracker.onAppBackground();
        }
    }
    
    /**
     * 记录商品展示
     */
    public void recordProductImpression(long productId, String productName, long priceInCents) {
        // Each call appends one entry, so repeated impressions of one product are stored
        // separately and counted at report time.
        if (productId <= 0) {
            return;
        }
        
        // Reads, changes and rewrites the whole stored list on every call.
        List<ProductImpression> impressions = getProductImpressionRecords();
        ProductImpression impression = new ProductImpression(productId, productName, priceInCents);
        impressions.add(impression);
        saveImpressions(impressions);
    }
    
    /**
     * 记录商品详情页停留时长
     */
    public void recordProductDetailDuration(long productId, String productName, long priceInCents, int durationInSeconds) {
        // Zero or negative durations are dropped as well as invalid ids.
        if (productId <= 0 || durationInSeconds <= 0) {
            return;
        }
        
        List<ProductDetailDuration> durations = getProductDetailDurationRecords();
        ProductDetailDuration detailDuration = new ProductDetailDuration(productId, productName, priceInCents, durationInSeconds);
        durations.add(detailDuration);
        saveDetailDurations(durations);
    }
    
    /**
     * 记录商品立即购买
     */
    public void recordProductBuyNow(long productId, String productName, long priceInCents) {
        if (productId <= 0) {
            return;
        }
        
        // Buy-now taps reuse the ProductImpression shape but are stored under their own key.
        List<ProductImpression> buyNowRecords = getProductBuyNowRecords();
        ProductImpression buyNow = new ProductImpression(productId, productName, priceInCents);
        buyNowRecords.add(buyNow);
        saveBuyNowRecords(buyNowRecords);
    }
    
    /**
     * 获取所有立即购买记录
     */
    private List<ProductImpression> getProductBuyNowRecords() {
        String json = preferenceUitl.getString(KEY_PRODUCT_BUY_NOW, "");
        // Missing or empty storage means there are no records yet.
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            // If the JSON cannot be parsed, the error is logged and an empty list is returned, so
            // the next save overwrites the stored value.
            List list = GsonUtil.parseJsonToList(json, new TypeToken<List<ProductImpression>>() {}.getType());
            return castList(list, ProductImpression.class);
        } catch (Exception e) {
            LOG.e(TAG, "getProductBuyNowRecords error: " + e.getMessage());
            return new ArrayList<>();
        }
    }
    
    /**
     * 保存立即购买记录
     */
    private void saveBuyNowRecords(List<ProductImpression> records) {
        if (records.size() > MAX_STORAGE) {
            // Example: with 1001 entries, indices 1 to 1000 are kept and the oldest is dropped;
            // the copy detaches the result from the longer list.
            records = new ArrayList<>(records.subList(records.size() - MAX_STORAGE, records.size()));
        }
        preferenceUitl.saveString(KEY_PRODUCT_BUY_NOW, GsonUtil.bean2Json(records));
    }
    
    /**
     * 获取所有展示记录
     */
    public List<ProductImpression> getProductImpressionRecords() {
        String json = preferenceUitl.getString(KEY_PRODUCT_IMPRESSIONS, "");
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            List list = GsonUtil.parseJsonToList(json, new TypeToken<List<ProductImpression>>() {}.getType());
            return castList(list, ProductImpression.class);
        } catch (Exception e) {
            LOG.e(TAG, "getProductImpressionRecords error: " + e.getMessage());
            return new ArrayList<>();
        }
    }
    
    /**
     * 获取所有详情页停留时长记录
     */
    public List<ProductDetailDuration> getProductDetailDurationRecords() {
        String json = preferenceUitl.getString(KEY_PRODUCT_DETAIL_DURATIONS, "");
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            List list = GsonUtil.parseJsonToList(json, new TypeToken<List<ProductDetailDuration>>() {}.getType());
            return castList(list, ProductDetailDuration.class);
        } catch (Exception e) {
            LOG.e(TAG, "getProductDetailDurationRecords error: " + e.getMessage());
            return new ArrayList<>();
        }
    }
    
    /**
     * 类型安全的列表转换
     */
    private <T> List<T> castList(List<?> list, Class<T> clazz) {
        // Returns a new list. A null input gives an empty list, and elements of other types, nulls
        // included, are skipped.
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                if (clazz.isInstance(item)) {
                    result.add(clazz.cast(item));
                }
            }
        }
        return result;
    }
    
    /**
     * 获取所有商品展示记录（去重后的商品ID集合）
     */
    public Set<Long> getProductImpressions() {
        // Distinct product ids across all stored impressions, regardless of account.
        List<ProductImpression> records = getProductImpressionRecords();
        Set<Long> ids = new HashSet<>();
        for (ProductImpression record : records) {
            ids.add(record.getProductId());
        }
        return ids;
    }
    
    /**
     * 获取商品展示次数统计
     */
    public Map<Long, Integer> getProductImpressionCountMap() {
        List<ProductImpression> records = getProductImpressionRecords();
        Map<Long, Integer> countMap = new HashMap<>();
        // Example: stored ids 7, 7, 9 give {7=2, 9=1}.
        for (ProductImpression record : records) {
            Integer count = countMap.get(record.getProductId());
            if (count == null) {
                countMap.put(record.getProductId(), 1);
            } else {
                countMap.put(record.getProductId(), count + 1);
            }
        }
        return countMap;
    }
    
    /**
     * 获取某个商品的展示次数
     */
    public int getProductImpressionCount(long productId) {
        List<ProductImpression> records = getProductImpressionRecords();
        int count = 0;
        for (ProductImpression record : records) {
            if (record.getProductId() == productId) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * 获取总展示次数
     */
    public int getTotalImpressionCount() {
        return getProductImpressionRecords().size();
    }
    
    /**
     * 获取已展示商品数量（去重）
     */
    public int getDistinctProductCount() {
        return getProductImpressions().size();
    }
    
    /**
     * 清空展示记录
     */
    public void clearImpressions() {
        // Removing the key makes the next read return an empty list.
        preferenceUitl.remove(KEY_PRODUCT_IMPRESSIONS);
    }
    
    /**
     * 清空详情页停留时长记录
     */
    public void clearDetailDurations() {
        preferenceUitl.remove(KEY_PRODUCT_DETAIL_DURATIONS);
    }
    
    /**
     * 清空立即购买记录
     */
    public void clearBuyNowRecords() {
        preferenceUitl.remove(KEY_PRODUCT_BUY_NOW);
    }
    
    /**
     * 保存展示记录
     */
    private void saveImpressions(List<ProductImpression> impressions) {
        if (impressions.size() > MAX_STORAGE) {
            impressions = new ArrayList<>(impressions.subList(impressions.size() - MAX_STORAGE, impressions.size()));
        }
        preferenceUitl.saveString(KEY_PRODUCT_IMPRESSIONS, GsonUtil.bean2Json(impressions));
    }
    
    /**
     * 保存详情页停留时长记录
     */
    private void saveDetailDurations(List<ProductDetailDuration> durations) {
        if (durations.size() > MAX_STORAGE) {
            durations = new ArrayList<>(durations.subList(durations.size() - MAX_STORAGE, durations.size()));
        }
        preferenceUitl.saveString(KEY_PRODUCT_DETAIL_DURATIONS, GsonUtil.bean2Json(durations));
    }
    
    /**
     * The records stored after the first {@code sent} ones, which a report has already sent.
     */
    private <T> List<T> afterSent(List<T> records, int sent) {
        // Example: 5 records were sent and 7 are stored now, so the last 2, stored during the
        // request, are kept. Math.min stops subList from throwing if the list has since shrunk
        // below 5.
        return new ArrayList<>(records.subList(Math.min(sent, records.size()), records.size()));
    }
    
    /**
     * 获取 xyAccount 和 productId 的组合键
     */
    private String getEventKey(String xyAccount, long productId) {
        // A null account becomes empty, so account "a" with product 42 gives "a_42" and a null
        // account gives "_42".
        return (xyAccount == null ? "" : xyAccount) + "_" + productId;
    }
    
    /**
     * 上报展示数据（包括展示次数、详情页停留时长、立即购买）到服务器
     */

    public void reportImpressions() {
        try {
            // Snapshots the three lists; their sizes later tell onResponse how many leading
            // records were sent.
            List<ProductImpression> impressions = getProductImpressionRecords();
            List<ProductDetailDuration> durations = getProductDetailDurationRecords();
            List<ProductImpression> buyNowRecords = getProductBuyNowRecords();

            // When nothing is stored, no request is made.
            if (impressions.isEmpty() && durations.isEmpty() && buyNowRecords.isEmpty()) {
                return;
            }

            List<ClientBehaviorEvent> events = new ArrayList<>();

            if (!impressions.isEmpty()) {
                Map<String, ClientBehaviorEvent> impressionMap = new HashMap<>();
                // Merged per account and product: impressions of product 42 under accounts a, a
                // and b give two events with counts 2 and 1. Name, price and game account come
                // from the first record seen for each key.
                for (ProductImpression impression : impressions) {
                    String key = getEventKey(impression.getXyAccount(), impression.getProductId());
                    if (impressionMap.containsKey(key)) {
                        impressionMap.get(key).setCount(impressionMap.get(key).getCount() + 1);
                    } else {
                        ClientBehaviorEvent event = new ClientBehaviorEvent();
                        // The event time is the report time in seconds, not the time the records
                        // were stored.
                        event.setClientEventTime(System.currentTimeMillis() / 1000);
                        event.setStatCategory("COUNT");
                        event.setBusinessDomain("t_mall");
                        event.setEventName("product_show");
                        event.setXyAccount(impression.getXyAccount());
                        event.setGameAccount(impression.getGameAccount());
                        event.setStatId(String.valueOf(impression.getProductId()));
                        event.setStatName(impression.getProductName());
                        event.setExtLong1(impression.getPriceInCents());
                        event.setCount(1);
                        impressionMap.put(key, event);
                    }
                }
                events.addAll(impressionMap.values());
            }

            if (!durations.isEmpty()) {
                Map<String, ClientBehaviorEvent> durationMap = new HashMap<>();
                for (ProductDetailDuration duration : durations) {
                    String key = getEventKey(duration.getXyAccount(), duration.getProductId());
                    // Durations for one key are summed, so stays of 4 and 6 seconds give one event
                    // of 10 seconds.
                    if (durationMap.containsKey(key)) {
                        durationMap.get(key).setDurationSec(durationMap.get(key).getDurationSec() + duration.getDurationInSeconds());
                    } else {
                        ClientBehaviorEvent event = new ClientBehaviorEvent();
                        event.setClientEventTime(System.currentTimeMillis() / 1000);
                        event.setStatCategory("DURATION");
                        event.setBusinessDomain("t_mall");
                        event.setEventName("detail_stay");
                        event.setXyAccount(duration.getXyAccount());
                        event.setGameAccount(duration.getGameAccount());
                        event.setStatId(String.valueOf(duration.getProductId()));
                        event.setStatName(duration.getProductName());
                        event.setExtLong1(duration.getPriceInCents());
                        event.setDurationSec(duration.getDurationInSeconds());
                        durationMap.put(key, event);
                    }
                }
                events.addAll(durationMap.values());
            }

            if (!buyNowRecords.isEmpty()) {
                Map<String, ClientBehaviorEvent> buyNowMap = new HashMap<>();
                // Buy-now taps are counted per key in the same way as impressions.
                for (ProductImpression record : buyNowRecords) {
                    String key = getEventKey(record.getXyAccount(), record.getProductId());
                    if (buyNowMap.containsKey(key)) {
                        buyNowMap.get(key).setCount(buyNowMap.get(key).getCount() + 1);
                    } else {
                        ClientBehaviorEvent event = new ClientBehaviorEvent();
                        event.setClientEventTime(System.currentTimeMillis() / 1000);
                        event.setStatCategory("COUNT");
                        event.setBusinessDomain("t_mall");
                        event.setEventName("product_buy_now");
                        event.setXyAccount(record.getXyAccount());
                        event.setGameAccount(record.getGameAccount());
                        event.setStatId(String.valueOf(record.getProductId()));
                        event.setStatName(record.getProductName());
                        event.setExtLong1(record.getPriceInCents());
                        event.setCount(1);
                        buyNowMap.put(key, event);
                    }
                }
                events.addAll(buyNowMap.values());
            }
            ClientBehaviorReport report = new ClientBehaviorReport();
            report.setDeviceId(YTSRuntime.getInstance().deviceId());
            report.setAppId(String.valueOf(Launcher.mAppId));
            report.setChannel(Launcher.mChannel);
            report.setDeviceType(DensityUtil.isTvOption(context) ? "tv" : "phone");
            report.setPlatform("Android");
            report.setAppVersion(PackageUtil.getVersionName());
            report.setEvents(events);

            // The sent records are removed only after a successful response; records stored while
            // it was waiting stay. On error all stay and are sent again with the next report.
            Api.shoppingBehaviorReport(report, new JsonCallback<Object>() {
                @Override
                public void onError(Exception e) {
                    LOG.e(TAG, "reportImpressions onError: " + e.getMessage());
                }

                @Override
                public void onResponse(Object response) {
                    LOG.i(TAG, "reportImpressions onResponse: " + response);
                    saveImpressions(afterSent(getProductImpressionRecords(), impressions.size()));
                    saveDetailDurations(afterSent(getProductDetailDurationRecords(), durations.size()));
                    saveBuyNowRecords(afterSent(getProductBuyNowRecords(), buyNowRecords.size()));
                }
            });
        } catch (Exception e) {
            // Any failure while building the report is logged and nothing is sent, so the stored
            // records stay in place.
            LOG.e(TAG, "reportImpressions exception: " + e.getMessage());
        }
    }
}
