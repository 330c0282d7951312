/*
 * Turns each server endpoint into a static method that builds a JSON body and passes it to post.
 * post checks the server URL, adds the common query string and runs the call on a shared daemon
 * thread pool. request does a blocking POST and returns the raw text. post then parses it, treats
 * any code other than 0 as an error, and decodes either the whole response or only its data field.
 * deliver posts the outcome to the main thread. Failures at any step, such as a missing URL, a bad
 * HTTP status or a parse error, reach onError.
 */
package com.lordalia.stvgamesdk.plugin.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lordalia.stvgamesdk.plugin.AppProperty;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.AdRewardsBean;
import com.lordalia.stvgamesdk.plugin.bean.BaseBoxResult;
import com.lordalia.stvgamesdk.plugin.bean.ClientBehaviorReport;
import com.lordalia.stvgamesdk.plugin.bean.CloudCidBean;
import com.lordalia.stvgamesdk.plugin.bean.GoldCenter;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.bean.OnlineParams;
import com.lordalia.stvgamesdk.plugin.bean.SensitiveWord;
import com.lordalia.stvgamesdk.plugin.bean.SurveyQuestion;
import com.lordalia.stvgamesdk.plugin.bean.SurveySubmitRequest;
import com.lordalia.stvgamesdk.plugin.bean.TvDurationReward;
import com.lordalia.stvgamesdk.plugin.bean.VideoAdBean;
import com.lordalia.stvgamesdk.plugin.bean.VideoAlbum;
import com.lordalia.stvgamesdk.plugin.bean.VideoAlbumRecords;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.module.addication.bean.LoginState;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallOrderInfo;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallProduct;
import com.lordalia.stvgamesdk.plugin.utils.LOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 插件服务器接口：每个调用是一次 HTTP POST（JSON 请求体），公共参数（appId、channel、deviceId、账号）放在查询串里。
 * 服务器返回 {code, msg, data}，code 0 为成功；回调都在主线程。服务器地址来自 AppProperty.serverUrl()。
 */
public class Api {
    private static final String TAG = "Api";
    /**
     * One Gson instance serializes request bodies and decodes responses for every call.
     */
    private static final Gson GSON = new Gson();
    /**
     * Bound to the main looper. deliver posts through it, so no callback runs on a worker thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A cached pool creates threads as needed and reuses idle ones. Daemon threads do not keep the
     * process alive while requests are pending.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "yts-api");
        t.setDaemon(true);
        return t;
    });

    public static void checkSensitiveWord(String word, JsonCallback<SensitiveWord> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("word", word);
        // box is false, so the callback receives only the data field, decoded as SensitiveWord.
        post("/word/check", body, SensitiveWord.class, false, cb);
    }

    public static void shoppingBehaviorReport(ClientBehaviorReport report, JsonCallback<Object> cb) {
        post("/behavior/report", report, Object.class, false, cb);
    }

    /** 云游戏窗口展示/关闭上报，无回调 */
    public static void report(Context context, boolean isShow, String sdkType, String uuid) {
        JsonObject body = new JsonObject();
        body.addProperty("isShow", isShow);
        body.addProperty("sdkType", sdkType);
        body.addProperty("uuid", uuid);
        // A null context sends an empty packageName instead of failing.
        body.addProperty("packageName", context == null ? "" : context.getPackageName());
        // With a null callback the request is still sent, but deliver discards the outcome.
        post("/cloud/show", body, Object.class, false, null);
    }

    public static void getCloudInfoReport(String deviceId, JsonCallback<CloudCidBean> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("cloudDeviceId", deviceId);
        post("/cloud/device", body, CloudCidBean.class, false, cb);
    }

    /** @param loginState 1 登录 2 在线 3 退出登录 */
    public static void postLoginState(int loginState, JsonCallback<LoginState> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("loginState", loginState);
        post("/login/state", body, LoginState.class, false, cb);
    }

    public static void getGoldCenterInfo(JsonCallback<GoldCenter> cb) {
        // A null body is sent as "{}".
        post("/gold/center", null, GoldCenter.class, false, cb);
    }

    public static void getTvDurationReward(JsonCallback<BaseBoxResult<TvDurationReward>> cb) {
        // box is true, so the whole response object is decoded as BaseBoxResult parameterized by
        // TvDurationReward, which matches the callback's type.
        post("/gold/tv-duration", null, TvDurationReward.class, true, cb);
    }

    public static void queryVideoAdList(JsonCallback<BaseBoxResult<VideoAdBean>> cb) {
        post("/ad/list", null, VideoAdBean.class, true, cb);
    }

    public static void queryVideoAdRewards(String adId, JsonCallback<BaseBoxResult<AdRewardsBean>> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("adId", adId);
        post("/ad/rewards", body, AdRewardsBean.class, true, cb);
    }

    public static void submitSurvey(SurveySubmitRequest request, JsonCallback<Object> cb) {
        post("/survey/submit", request, Object.class, false, cb);
    }

    public static void getSurveyQuestions(int questionnaireType, JsonCallback<List<SurveyQuestion>> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("questionnaireType", questionnaireType);
        // The anonymous TypeToken subclass keeps the element type. Without it Gson would not build
        // a list of SurveyQuestion objects.
        post("/survey/questions", body, new TypeToken<List<SurveyQuestion>>() {
        }.getType(), false, cb);
    }

    /** @param seed 第一页传 0/null 由服务器生成，之后带回服务器给的 seed */
    public static void queryAlbumList(int page, Long seed, JsonCallback<VideoAlbumRecords> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("page", page);
        body.addProperty("seed", seed);
        post("/video/albums", body, VideoAlbumRecords.class, false, cb);
    }

    public static void queryDiversityList(String albumId, JsonCallback<List<VideoInfo>> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("albumId", albumId);
        post("/video/diversities", body, new TypeToken<List<VideoInfo>>() {
        }.getType(), false, cb);
    }

    public static void queryAlbumDetail(String albumId, JsonCallback<VideoAlbum> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("albumId", albumId);
        post("/video/album", body, VideoAlbum.class, false, cb);
    }

    public static void statReport(VideoInfo videoInfo, int type, int durationSec, JsonCallback<Object> cb) {
        JsonObject body = new JsonObject();
        // The whole VideoInfo is nested under "video" as a JSON tree.
        body.add("video", GSON.toJsonTree(videoInfo));
        body.addProperty("type", type);
        body.addProperty("durationSec", durationSec);
        post("/video/stat", body, Object.class, false, cb);
    }

    public static void getOnlineParams(JsonCallback<OnlineParams> cb) {
        post("/online/params", null, OnlineParams.class, false, cb);
    }

    public static void getMallProductList(JsonCallback<List<MallProduct>> cb) {
        post("/mall/products", null, new TypeToken<List<MallProduct>>() {
        }.getType(), false, cb);
    }

    public static void mallCreateOrder(long productId, JsonCallback<MallOrderInfo> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("productId", productId);
        post("/mall/order/create", body, MallOrderInfo.class, false, cb);
    }

    public static void queryMallOrder(String orderNo, JsonCallback<MallOrderInfo> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("orderNo", orderNo);
        post("/mall/order/query", body, MallOrderInfo.class, false, cb);
    }

    public static void reportPlayDuration(long seconds, JsonCallback<Object> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("seconds", seconds);
        post("/play/duration", body, Object.class, false, cb);
    }

    /**
     * @param box true：回调要整个 BaseBoxResult，否则只要 data
     */
    private static <T> void post(String path, Object body, Type dataType, boolean box, JsonCallback<T> cb) {
        // Read on every call, so a server URL set after startup is used by later requests.
        String base = AppProperty.serverUrl();
        if (base == null || base.isEmpty()) {
            // When no URL is set, no request is made and the error is still delivered on the main
            // thread.
            deliver(cb, new IOException("server url not set"), null);
            return;
        }
        final String url;
        // The body is serialized on the caller's thread before the task is queued. Changes made to
        // the passed object afterwards do not reach the request.
        final String json = body == null ? "{}" : GSON.toJson(body);
        try {
            // commonQuery reads the current login and URL-encodes values. Any exception it throws
            // goes to onError like other failures.
            url = base + path + commonQuery();
        } catch (Exception e) {
            deliver(cb, e, null);
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                String resp = request(url, json);
                JsonObject obj = JsonParser.parseString(resp).getAsJsonObject();
                // A missing code becomes -1, so that response is treated as an error.
                int code = obj.has("code") ? obj.get("code").getAsInt() : -1;
                if (code != 0) {
                    // An absent or JSON-null msg becomes empty text. For example,
                    // {"code":3,"msg":null} gives "server error 3: ".
                    String msg = obj.has("msg") && !obj.get("msg").isJsonNull() ? obj.get("msg").getAsString() : "";
                    throw new IOException("server error " + code + ": " + msg);
                }
                Object result;
                if (box) {
                    // getParameterized builds the generic type at runtime. For example, dataType
                    // VideoAdBean gives BaseBoxResult<VideoAdBean>.
                    result = GSON.fromJson(obj, TypeToken.getParameterized(BaseBoxResult.class, dataType).getType());
                } else {
                    JsonElement data = obj.get("data");
                    // An absent or null data field gives null to onResponse, so success callbacks
                    // must handle null.
                    result = data == null || data.isJsonNull() ? null : GSON.fromJson(data, dataType);
                }
                deliver(cb, null, result);
            } catch (Exception e) {
                LOG.e(TAG, path + " failed: " + e);
                deliver(cb, e, null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(JsonCallback<T> cb, Exception e, Object result) {
        if (cb == null) {
            return;
        }
        MAIN.post(() -> {
            if (e != null) {
                cb.onError(e);
            } else {
                // The cast is unchecked because of erasure. If dataType does not match T, the
                // ClassCastException appears where the callback uses the value, not here.
                cb.onResponse((T) result);
            }
        });
    }

    private static String commonQuery() throws IOException {
        LoginResult login = YTSRuntime.getInstance().getCurrentLoginAccount();
        // appId is appended without encoding; the other values are encoded. A null value becomes
        // an empty parameter, for example "&xyAccount=" when no one is logged in.
        return "?appId=" + Launcher.mAppId
                + "&channel=" + enc(Launcher.mChannel)
                + "&deviceId=" + enc(YTSRuntime.getInstance().deviceId())
                + "&xyAccount=" + enc(login == null ? null : login.getXyAccount())
                + "&gameAccount=" + enc(login == null ? null : login.getGameAccount());
    }

    private static String enc(String s) throws IOException {
        // null maps to an empty string instead of being encoded.
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    private static String request(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connection must open within 5 seconds, and each read may wait up to 10 seconds.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // try-with-resources closes the request stream before the response code is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Any status other than 200 fails, including other 2xx codes.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                // Copies 4096-byte chunks until read signals end of stream.
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                // All bytes are decoded together, so a multi-byte UTF-8 character split across two
                // chunks stays intact.
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            conn.disconnect();
        }
    }
}
