/*
 * Drives ToBIdManager's ad entry points on a Robolectric host activity and checks what reaches the
 * caller for rewarded video, interstitial, native and concurrent draw loads. Each test calls the
 * manager and runs the main looper with idle. It then reads either the listener events collected
 * in one shared list or the AdActivity intent that the host activity started. setUp logs in
 * account xy100 and clears the static reward listener. Tests that switch a slot role off rely on
 * tearDown to switch the roles back on, because ROLES is static and outlives the test.
 */
package com.lordalia.stvgamesdk.plugin;

import static com.lordalia.stvgamesdk.plugin.HostTestBase.account;
import static com.lordalia.stvgamesdk.plugin.HostTestBase.field;
import static com.lordalia.stvgamesdk.plugin.HostTestBase.hostActivity;
import static com.lordalia.stvgamesdk.plugin.HostTestBase.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lordalia.stvgamesdk.plugin.utils.ClickUtil;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;
import com.lordalia.ysdk.ad.AdActivity;
import com.lordalia.ysdk.ad.AdWrapWindowCallback;
import com.lordalia.ysdk.ad.manager.AdForPluginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToBIdManagerTest {
    private Activity activity;
    /**
     * Both listeners append to this one list, so assertions can check callback order across them.
     * Both prefix failures with "failed ", so only position and count tell them apart.
     */
    private final List<String> events = new ArrayList<>();

    private final ToBIdManager.OnRewardAdShowListener rewardListener = new ToBIdManager.OnRewardAdShowListener() {
        public void onShow() { events.add("show"); }
        public void onReward(String info) { events.add("reward " + info); }
        public void onClose() { events.add("close"); }
        public void onFailed(String msg) { events.add("failed " + msg); }
    };

    private final ToBIdManager.AdCallBackListener adListener = new ToBIdManager.AdCallBackListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailed(String msg) { events.add("failed " + msg); }
        public void onAdShown() { events.add("shown"); }
    };

    @Before
    public void setUp() {
        activity = hostActivity();
        YTSRuntime.getInstance().setCurrentLoginAccount(account("xy100", null));
        // The static reward listener outlives a test. Clearing it keeps an extra "static reward"
        // event out of tests that never set one, such as the extras test, which reads the reward
        // at index 1.
        ToBIdManager.setRewardAdListener(null);
    }

    @After
    public void tearDown() {
        // Resets each slot id from CLOUD_PAGE_INTERSTITIAL up to Video_PAGE inclusive. A slot
        // outside that range that a test switched off would stay off for later tests.
        for (int slot = ToBIdManager.CLOUD_PAGE_INTERSTITIAL; slot <= ToBIdManager.Video_PAGE; slot++) {
            AdForPluginManager.ROLES.put(slot, true);
        }
    }

    /** Asks for a rewarded video (past the fast-click guard) and returns the ad window it opened, or null. */
    private ActivityController<AdActivity> askReward(int adId, Bundle extras) throws Exception {
        // the looper clock restarts with each test while the guard's last click stays
        field(ClickUtil.class, "lastClickTime").setLong(null, -1);
        // The request is answered on the main looper, so idle(0) must run before the started
        // intent can be read.
        ToBIdManager.getInstance().invokeLoadRewardA(activity, adId, extras, rewardListener);
        idle(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when no activity was started, as in the logged-out case. Otherwise setup() takes
        // AdActivity through create, start and resume, so its timers can then be advanced with
        // idle.
        return intent == null ? null : Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    @Test
    public void rewardedVideoShowsRewardsAndCloses() throws Exception {
        ToBIdManager.setRewardAdListener(new ToBIdManager.AdCallBackListener() {
            public void onAdRewarded(String info) { events.add("static reward"); }
        });
        // The static listener is set before the request and is expected at index 1, between show
        // and the per-call reward.
        ActivityController<AdActivity> ad = askReward(ToBIdManager.SIGN_IN_REWARD_VIDEO, null);
        // Advancing by PLAY_MS lets playback reach its end, by which time show and the reward
        // events have arrived. The back press then yields close.
        idle(AdActivity.PLAY_MS);
        ad.get().onBackPressed();
        idle(0);
        // Passing the list as the message prints the whole sequence when the count is wrong.
        assertEquals(events.toString(), 4, events.size());
        assertEquals("show", events.get(0));
        assertEquals("static reward", events.get(1));
        // The reward info carries the logged-in userId and the requested adId, for example
        // "userId":"xy100" together with the SIGN_IN_REWARD_VIDEO value.
        assertTrue(events.get(2), events.get(2).startsWith("reward ") && events.get(2).contains("\"userId\":\"xy100\"")
                && events.get(2).contains("\"adId\":" + ToBIdManager.SIGN_IN_REWARD_VIDEO));
        assertEquals("close", events.get(3));

        // without a login the ad manager is never asked
        events.clear();
        YTSRuntime.getInstance().setCurrentLoginAccount(null);
        assertNull(askReward(ToBIdManager.SIGN_IN_REWARD_VIDEO, null));
        // Nothing at all reaches the listener, not even a failure.
        assertTrue(events.isEmpty());
    }

    @Test
    public void rewardExtrasOverwriteAdIdAndUserId() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("adId", ToBIdManager.VIDEO_TO_GOLD);
        extras.putString("userId", "other");
        // Called with SIGN_IN_REWARD_VIDEO, yet the reward must report VIDEO_TO_GOLD and user
        // "other". Bundle entries win over both the argument and the login.
        askReward(ToBIdManager.SIGN_IN_REWARD_VIDEO, extras);
        idle(AdActivity.PLAY_MS);
        // Index 1, because no static listener is set here, so the sequence is show and then
        // reward.
        String reward = events.get(1);
        assertTrue(reward, reward.contains("\"adId\":" + ToBIdManager.VIDEO_TO_GOLD) && reward.contains("\"userId\":\"other\""));
    }

    @Test
    public void interstitialOnlyWhenAdsAndSlotOnAndClosedAfter3s() {
        PreferenceUitl pref = PreferenceUitl.getInstance(activity);
        pref.saveBoolean("isAdvertising", true);
        // Case one: advertising is on but the slot role is off, so no ad window may start.
        AdForPluginManager.ROLES.put(ToBIdManager.CLOUD_PAGE_INTERSTITIAL, false);
        ToBIdManager.getInstance().invokeInitInterstitialAd(activity, ToBIdManager.CLOUD_PAGE_INTERSTITIAL, null);
        idle(0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        AdForPluginManager.ROLES.put(ToBIdManager.CLOUD_PAGE_INTERSTITIAL, true);
        pref.saveBoolean("isAdvertising", false);
        // Case two: the slot is on but advertising is off, so again nothing starts.
        ToBIdManager.getInstance().invokeInitInterstitialAd(activity, ToBIdManager.CLOUD_PAGE_INTERSTITIAL, null);
        idle(0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        pref.saveBoolean("isAdvertising", true);
        ToBIdManager.getInstance().invokeInitInterstitialAd(activity, ToBIdManager.CLOUD_PAGE_INTERSTITIAL, null);
        idle(0);
        // Case three: both are on, and the started AdActivity must be the one AdWrapWindowCallback
        // holds.
        Activity ad = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(ad, AdWrapWindowCallback.mActivity);
        // Waiting 2900 ms and then 200 more brackets the automatic close: the window is still open
        // at 2900 ms and finishing by 3100 ms.
        idle(2900);
        assertFalse(ad.isFinishing());
        idle(200);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void slotShowFlagsFollowAdvertisingAndRole() {
        PreferenceUitl pref = PreferenceUitl.getInstance(activity);
        pref.saveBoolean("isAdvertising", false);
        // This flag flips with isAdvertising while the roles stay untouched.
        assertFalse(ToBIdManager.getInstance().iscCardVideoCoinShow());
        pref.saveBoolean("isAdvertising", true);
        assertTrue(ToBIdManager.getInstance().iscCardVideoCoinShow());
        AdForPluginManager.ROLES.put(ToBIdManager.GIFT_TV_GAME_TIME, false);
        // With advertising still on, switching the GIFT_TV_GAME_TIME role off is enough to clear
        // the TV cloud title flag.
        assertFalse(ToBIdManager.getInstance().iscTvCloudTitleNewShow());
    }

    @Test
    public void nativeLoadPutsAdInContainer() {
        FrameLayout container = new FrameLayout(activity);
        ToBIdManager.getInstance().invokeLoadAdNotice(activity, container);
        idle(0);
        // A loaded native ad adds exactly one child view to the given container.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void concurrentLoadShowAndCancelByRequestId() {
        FrameLayout container = new FrameLayout(activity);
        // The request id comes back at once, while loading finishes on the looper and produces
        // "loaded".
        String requestId = ToBIdManager.getInstance().invokeLoadAdDrawConcurrent(activity, container, adListener);
        idle(0);
        assertNotNull(requestId);
        // Showing with the same id and container reports true and adds "shown" after "loaded".
        assertTrue(ToBIdManager.getInstance().invokeShowConcurrentNativeAd(requestId, activity, container, adListener));
        idle(0);
        assertEquals(Arrays.asList("loaded", "shown"), events);
        assertEquals(1, container.getChildCount());

        ToBIdManager.getInstance().invokeCancelLoadAd(requestId);
        // Cancel removes the shown view synchronously, with no idle in between.
        assertEquals(0, container.getChildCount());
        events.clear();
        ToBIdManager.getInstance().invokeShowConcurrentNativeAd(requestId, activity, container, adListener);
        idle(0);
        // After cancel the id no longer resolves, so a second show yields exactly one failure
        // event.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("failed "));
    }

    @Test
    public void concurrentFailureReachesListenerOnlyWhenItNamesARequestedPlacement() {
        AdForPluginManager.ROLES.put(ToBIdManager.Video_PAGE, false);
        FrameLayout container = new FrameLayout(activity);
        // slot 99 has no placement: its failure names none and is only logged
        ToBIdManager.getInstance().invokeLoadAdConcurrent(activity, container, Arrays.asList("99", "18"), adListener);
        idle(0);
        // Exactly one event arrives, and it must contain the placement that PLACEMENTS holds for
        // Video_PAGE, the slot whose role was switched off above.
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains(AdForPluginManager.PLACEMENTS.get(ToBIdManager.Video_PAGE)));
    }

    @Test
    public void emptyAdIdListFailsWithoutAsking() {
        FrameLayout container = new FrameLayout(activity);
        // The concurrent variant answers an empty list with null straight away and still sends the
        // failure to the listener.
        assertNull(ToBIdManager.getInstance().invokeLoadAdConcurrent(activity, container, Collections.<String>emptyList(), adListener));
        ToBIdManager.getInstance().invokeLoadAd(activity, container, Collections.<String>emptyList(), adListener);
        idle(0);
        // Both calls report the same message once each, and nothing is added to the container.
        assertEquals(Arrays.asList("failed adIdList 不能为空", "failed adIdList 不能为空"), events);
        assertEquals(0, container.getChildCount());
    }
}
