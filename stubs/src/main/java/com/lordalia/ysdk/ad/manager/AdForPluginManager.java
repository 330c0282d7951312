// Stand-in for the host SDK's ad manager, reached by reflection from the plugin. No ad network: ads are plain
// placeholders (a view in the given container, or the AdActivity window); every answer goes through the caller's
// Handler with the host's event codes. Slot roles and placement ids come from the small tables below,
// which a test or the example may change.
package com.lordalia.ysdk.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalia.ysdk.ad.AdActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdForPluginManager {
    /** The host's event codes: rewarded video 1..6, interstitial 7..12. */
    public static final int LOADED = 1, FAILED = 2, SHOWN = 3, CLICKED = 4, PLAY_END = 5, CLOSED = 6;
    public static final int I_LOADED = 7, I_FAILED = 8, I_SHOWN = 9, I_PLAY_END = 10, I_CLICKED = 11, I_CLOSED = 12;

    /** slot -> placement id; slot -> role (slot switched on) */
    public static final Map<Integer, String> PLACEMENTS = new HashMap<>();
    public static final Map<Integer, Boolean> ROLES = new HashMap<>();

    static {
        for (int slot = 11; slot <= 18; slot++) {
            PLACEMENTS.put(slot, "plc" + (1000 + slot));
            ROLES.put(slot, true);
        }
    }

    private static final AdForPluginManager INSTANCE = new AdForPluginManager();
    /** requestId -> loaded native ad view */
    private final Map<String, View> loaded = new HashMap<>();

    public static AdForPluginManager getInstance() {
        return INSTANCE;
    }

    public Boolean getAdRoleByPlaceBox(int slot) {
        return Boolean.TRUE.equals(ROLES.get(slot)) && PLACEMENTS.get(slot) != null;
    }

    public String getAdRoleByPlaceBoxResult(int slot) {
        return PLACEMENTS.get(slot);
    }

    public void loadRewardA(Activity activity, Bundle bundle, Handler handler) {
        openAdWindow(activity, bundle, handler, true);
    }

    public void initInterstitialAd(Activity activity, Bundle bundle, Handler handler) {
        openAdWindow(activity, bundle, handler, false);
    }

    /** Loads the first usable slot of the JSON list "adIdList" into the container; returns the request id. */
    public String loadAdConcurrent(Activity activity, View container, Bundle bundle, Handler handler) {
        String requestId = UUID.randomUUID().toString();
        String placement = null;
        try {
            JSONArray slots = new JSONArray(bundle.getString("adIdList", "[]"));
            for (int i = 0; i < slots.length() && placement == null; i++) {
                int slot = Integer.parseInt(slots.getString(i));
                if (getAdRoleByPlaceBox(slot)) {
                    placement = PLACEMENTS.get(slot);
                } else {
                    send(handler, FAILED, failText(slot));
                }
            }
        } catch (Exception e) {
            send(handler, FAILED, "bad adIdList: " + e.getMessage());
        }
        if (placement == null) {
            return requestId;
        }
        TextView ad = placeholder(activity, placement);
        ad.setOnClickListener(v -> send(handler, CLICKED, null));
        loaded.put(requestId, ad);
        attach(ad, container);
        send(handler, LOADED, null);
        return requestId;
    }

    public void showConcurrentNativeAdWithHandler(String requestId, Activity activity, View container, Handler handler) {
        View ad = loaded.get(requestId);
        if (ad == null) {
            send(handler, FAILED, "request " + requestId + " not loaded");
            return;
        }
        attach(ad, container);
        send(handler, SHOWN, null);
    }

    public void cancelLoadAd(String requestId) {
        View ad = loaded.remove(requestId);
        if (ad != null && ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
    }

    private void openAdWindow(Activity activity, Bundle bundle, Handler handler, boolean reward) {
        int slot = bundle.getInt("adId");
        if (!getAdRoleByPlaceBox(slot)) {
            send(handler, reward ? FAILED : I_FAILED, failText(slot));
            return;
        }
        Intent intent = new Intent(activity, AdActivity.class)
                .putExtra("messenger", new Messenger(handler))
                .putExtra("reward", reward)
                .putExtra("placementId", PLACEMENTS.get(slot));
        if (reward) {
            // 奖励信息：请求参数加广告位
            try {
                JSONObject info = new JSONObject();
                for (String key : bundle.keySet()) {
                    info.put(key, bundle.get(key));
                }
                intent.putExtra("info", info.put("placementId", PLACEMENTS.get(slot)).toString());
            } catch (Exception ignored) {
            }
        }
        try {
            activity.startActivity(intent);
            send(handler, reward ? LOADED : I_LOADED, null);
        } catch (Exception e) {
            send(handler, reward ? FAILED : I_FAILED, PLACEMENTS.get(slot) + ": " + e.getMessage());
        }
    }

    private static String failText(int slot) {
        String placement = PLACEMENTS.get(slot);
        return placement == null ? "no placement for slot " + slot : "placement " + placement + " closed";
    }

    private static void attach(View ad, View container) {
        if (ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        ((ViewGroup) container).addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static TextView placeholder(Context context, String placement) {
        TextView ad = new TextView(context);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setTextColor(Color.WHITE);
        ad.setText("AD " + placement);
        return ad;
    }

    /** An event message, with its text (if any) under "data". */
    public static Message message(int what, String data) {
        Message msg = Message.obtain();
        msg.what = what;
        if (data != null) {
            Bundle b = new Bundle();
            b.putString("data", data);
            msg.setData(b);
        }
        return msg;
    }

    private static void send(Handler handler, int what, String data) {
        handler.sendMessage(message(what, data));
    }
}
