/*
 * Exercises GCoinViewModel's gold-coin requests against the HostTestBase test server, as well as
 * its balance text formatting. Each request posts its result to a MutableLiveData. await observes
 * that data, runs the request and waits for one value, so a test can chain several requests on the
 * same view model. Logins are set per test and cleared in tearDown. Stopping the server checks
 * what gets posted when a request fails.
 */
package com.lordalia.stvgamesdk.plugin.module.goldcoin.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.HostTestBase;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.GoldCenter;
import com.lordalia.stvgamesdk.plugin.framework.livedata.MutableLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GCoinViewModelTest extends HostTestBase {
    private GCoinViewModel vm;
    private Activity activity;

    @Before
    public void setUp() {
        activity = hostActivity();
        // App id and channel are static Launcher fields and are set before the view model is
        // built.
        Launcher.mAppId = 7;
        Launcher.mChannel = "test";
        vm = new GCoinViewModel();
        vm.setContext(activity);
    }

    @After
    public void tearDown() {
        YTSRuntime.getInstance().setCurrentLoginAccount(null);
    }

    private static void login(String xyAccount) {
        // The game account id is derived from the xy account, so xy1001 gives g-xy1001.
        YTSRuntime.getInstance().setCurrentLoginAccount(account(xyAccount, "g-" + xyAccount));
    }

    /** Starts the request and returns the values posted to the live data, waiting for the first one. */
    private static <T> List<T> await(MutableLiveData<T> liveData, Runnable request) throws Exception {
        List<T> values = new ArrayList<>();
        // A null owner is passed, and the observer adds every posted value to the list.
        liveData.observe(null, values::add);
        request.run();
        waitFor(5000, () -> !values.isEmpty());
        // The count is checked right after the first value arrives, so a double post is caught
        // only if both posts came by then.
        assertEquals(1, values.size());
        return values;
    }

    @Test
    public void goldCenterFromServerAndBalanceText() throws Exception {
        // data.json: xy1001 has 1200 gold, 150 locked, 300 gold per y币 -> 3.5 convertible
        login("xy1001");
        GoldCenter gc = await(vm.getResultMutableLiveData(), vm::getGoldCenterInfo).get(0);
        assertEquals("1200", gc.getGcoinBalance());

        TextView tv = new TextView(activity);
        vm.formatGoldAndYcoin(gc, tv);
        // The convertible 3.5 is shown with two decimals as 3.50.
        assertEquals("1200 金币 ≈ 3.50 y币", tv.getText().toString());
        Spanned text = (Spanned) tv.getText();
        // These are the character ranges of the two numbers in the text: "1200" covers 0 to 4 and
        // "3.50" covers 10 to 14. Each must be yellow at 1.4 times size.
        int[][] yellow = {{0, 4}, {10, 14}};
        for (int[] range : yellow) {
            ForegroundColorSpan[] colors = text.getSpans(range[0], range[1], ForegroundColorSpan.class);
            assertEquals(Color.YELLOW, colors[0].getForegroundColor());
            assertEquals(range[0], text.getSpanStart(colors[0]));
            assertEquals(range[1], text.getSpanEnd(colors[0]));
            assertEquals(1.4f, text.getSpans(range[0], range[1], RelativeSizeSpan.class)[0].getSizeChange(), 0f);
        }
        // The rest of the text, from 14 to 17, is " y币" with its leading space and is white.
        ForegroundColorSpan unit = text.getSpans(14, 17, ForegroundColorSpan.class)[0];
        assertEquals(Color.WHITE, unit.getForegroundColor());
        assertEquals(17, text.getSpanEnd(unit));

        vm.formatGoldAndYcoin(null, tv);
        assertEquals("0金币 ≈ 0 y币", tv.getText().toString());
        // For a null bean the text carries no spans at all and has no space between 0 and 金币.
        assertEquals(0, new android.text.SpannableString(tv.getText()).getSpans(0, 20, Object.class).length);
    }

    @Test
    public void goldCenterErrorPostsEmptyBean() throws Exception {
        // nobody logged in: the server refuses, observers still get a bean
        GoldCenter gc = await(vm.getResultMutableLiveData(), vm::getGoldCenterInfo).get(0);
        assertNotNull(gc);
        // The posted bean is empty rather than null, so only its balance is null.
        assertNull(gc.getGcoinBalance());
    }

    @Test
    public void rewardsAndAdsPostedAndNullOnServerError() throws Exception {
        login("xy1002");
        assertNotNull(await(vm.getTvDurationRewardLiveData(), vm::getTvDurationRewards).get(0));
        assertNotNull(await(vm.getTvDurationRewardLiveData(), () -> vm.setTvDurationRewards(2)).get(0));
        // setTvDurationRewards records its argument as the query type.
        assertEquals(2, vm.getQueryTypeTvDuration());
        assertNotNull(await(vm.getVideoAdListLiveData(), vm::getVideoAdList).get(0));
        assertNotNull(await(vm.getVideoAdRewardsLiveData(), () -> vm.setVideoAdRewards("ad-daily-2")).get(0));
        // ad-daily-2 may be watched once a day: the second reward is refused
        assertNull(await(vm.getVideoAdRewardsLiveData(), () -> vm.setVideoAdRewards("ad-daily-2")).get(0));
        assertNull(await(vm.getVideoAdRewardsLiveData(), () -> vm.setVideoAdRewards("no-such-ad")).get(0));

        server.stop();
        server = null;
        // Once the server is gone, these requests post null.
        assertNull(await(vm.getTvDurationRewardLiveData(), vm::getTvDurationRewards).get(0));
        assertNull(await(vm.getVideoAdListLiveData(), vm::getVideoAdList).get(0));
    }
}
