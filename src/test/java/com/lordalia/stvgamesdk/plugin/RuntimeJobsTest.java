/*
 * Runs the plugin end to end under Robolectric the way a host game does. Each test builds a game
 * Activity, starts the plugin as app 7 on a channel and waits for online params from the
 * replacement server. It then checks what reaches the server, the host's message list, the dialogs
 * and the views. setUp clears plugin singletons by reflection and routes RxJava's computation
 * scheduler to a TestScheduler, so timer-driven reports fire only when a test triggers or advances
 * that clock. tearDown undoes the hook and the datlog property. Private helpers wrap starting,
 * signing in, filtering login-state reports and advancing the clock.
 */
package com.lordalia.stvgamesdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lordalia.stvgamesdk.plugin.bean.MainConfigNew;
import com.lordalia.stvgamesdk.plugin.business.GameDataCallBackManager;
import com.lordalia.stvgamesdk.plugin.im.tencent.utils.SPUtils;
import com.lordalia.stvgamesdk.plugin.interceptor.ActivityLifeCallback;
import com.lordalia.stvgamesdk.plugin.log.CsvFormatStrategy;
import com.lordalia.stvgamesdk.plugin.manager.DurationOfPlayManager;
import com.lordalia.stvgamesdk.plugin.manager.online_params.MainConfigManager;
import com.lordalia.stvgamesdk.plugin.module.addication.AddictionDialog;
import com.lordalia.stvgamesdk.plugin.module.addication.PostStateThread;
import com.lordalia.stvgamesdk.plugin.module.shopping.ClassExistsHelper;
import com.lordalia.stvgamesdk.plugin.module.shopping.ShoppingStatisticsManager;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.ProductDetailDuration;
import com.lordalia.stvgamesdk.plugin.utils.GsonUtil;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.LOGTest;
import com.lordalia.stvgamesdk.plugin.utils.OnlineConfigHelper;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;
import com.lordalia.stvgamesdk.plugin.windows.CertificationDialog;
import com.lordalia.stvgamesdk.plugin.windows.LogWindow;
import com.lordalia.stvgamesdk.plugin.windows.MainWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The host game starts the plugin against the replacement server. */
@Config(instrumentedPackages = "com.lordalia.stvgamesdk.plugin.module.shopping.ShoppingStatisticsManager") // its clock follows the looper
public class RuntimeJobsTest extends HostTestBase {
    /**
     * The shared virtual clock: computation-scheduled work runs only on triggerActions or
     * advanceTimeBy.
     */
    private final TestScheduler scheduler = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        // singletons keep the previous test's state
        reset(PostStateThread.class, "mInstance");
        reset(MainConfigManager.class, "mIns");
        reset(ShoppingStatisticsManager.class, "instance");
        reset(OnlineConfigHelper.class, "instance");
        reset(YTSRuntime.class, "instance");
        reset(DurationOfPlayManager.class, "instance");
        // the anti-addiction timers run on a clock the test moves
        RxJavaHooks.setOnComputationScheduler(s -> scheduler);
    }

    @After
    public void tearDown() {
        // Restores RxJava's default schedulers, so later tests don't run on this clock.
        RxJavaHooks.reset();
        System.clearProperty("yts.datlog");
    }

    /** Start, login handoff, online params, and a plugin message back to the host. */
    @Test
    public void startLoginAndPluginMessage() throws Exception {
        start("test");
        assertTrue(ToBIdManager.getInstance().isShowAd());
        login("xy1001", false);
        // loginStates(1) fires the first report tick and waits for a loginState report. Exactly
        // one state-1 report is expected.
        List<JsonObject> states = loginStates(1);
        assertEquals("xy1001", states.get(0).get("xyAccount").getAsString());
        // appId travels as a string, and 7 is the id that start passes.
        assertEquals("7", states.get(0).get("appId").getAsString());

        Launcher.getInstance().showMainWindow();
        // Expects the host to hear dramaVideoState 1 once the main window and its first page, the
        // video page, are up.
        waitFor(() -> messages.contains("{\"dramaVideoState\":1}"));
    }

    /** Message types 1 to 5, an empty configID, and the sensitive-word answers. */
    @Test
    public void gameMessages() throws Exception {
        start("test");
        login("xy1001", true);
        GameDataCallBackManager game = GameDataCallBackManager.getInstance();

        // Type 1 after a new-account login shows the new-server toast naming g-xy1001 and leaves
        // GameAccountIsNew empty.
        game.init("{\"gameDataType\":1}");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("g-xy1001"));
        assertEquals("", SPUtils.getInstance().getString("GameAccountIsNew"));
        // A second type 1 shows no second toast, so the count stays at one.
        game.init("{\"gameDataType\":1}");
        assertEquals(1, ShadowToast.shownToastCount());

        // Type 2 fills the first target line and type 3 fills the second. An empty configID for
        // type 2 leaves the first line as it was.
        game.init("{\"gameDataType\":2,\"configID\":\"打败魔王\"}");
        game.init("{\"gameDataType\":3,\"configID\":\"收集宝石\"}");
        game.init("{\"gameDataType\":2,\"configID\":\"\"}");
        // The floating panel sits in the game Activity's content, so its text views are found
        // through that Activity.
        Activity activity = controller.get();
        assertEquals("打败魔王", ((TextView) activity.findViewById(R.id.tv_target_text)).getText().toString());
        assertEquals("收集宝石", ((TextView) activity.findViewById(R.id.tv_target_text2)).getText().toString());

        // Type 4 asks the server about sensitive words; the two answers arrive in order as 1, then
        // 0.
        game.init("{\"gameDataType\":4,\"configID\":\"有人开外挂\"}");
        waitFor(() -> messages.size() == 1);
        game.init("{\"gameDataType\":4,\"configID\":\"组队刷副本\"}");
        waitFor(() -> messages.size() == 2);
        // An empty configID sends no answer, which is why the next wait only reaches three.
        game.init("{\"gameDataType\":4,\"configID\":\"\"}");
        // With the server URL cleared the request fails, and the host gets -1.
        System.clearProperty("yts.server.url");
        game.init("{\"gameDataType\":4,\"configID\":\"请求失败\"}");
        waitFor(() -> messages.size() == 3);
        assertEquals(Arrays.asList("{\"isContainsSw\":1}", "{\"isContainsSw\":0}", "{\"isContainsSw\":-1}"), messages);

        System.setProperty("yts.server.url", server.baseUrl());
        // Type 5 with configID 1 is reported as a behavior event named 声音开启 for the signed-in
        // account.
        game.init("{\"gameDataType\":5,\"configID\":\"1\"}");
        waitFor(() -> server.received("behavior").size() == 1);
        JsonObject event = server.received("behavior").get(0).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("声音开启", event.get("statName").getAsString());
        assertEquals("xy1001", event.get("xyAccount").getAsString());
    }

    /** Type 0 asks to exit; OK sends the logout report once and ends the game Activity. */
    @Test
    public void exitMessageLogsOutOnce() throws Exception {
        start("test");
        login("xy1001", false);
        loginStates(1);
        // Type 0 opens the AddictionDialog as the exit prompt.
        GameDataCallBackManager.getInstance().init("{\"gameDataType\":0}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddictionDialog && dialog.isShowing());
        // OK finishes the game Activity. After that, one logout report (state 3) and one
        // playDuration report must reach the server.
        dialog.findViewById(R.id.btn_addiction_ok).performClick();
        assertTrue(controller.get().isFinishing());
        waitFor(() -> loginStates(3).size() == 1 && server.received("playDuration").size() == 1);
        // Stopping the login limit again after logout must not send a second state-3 report.
        PostStateThread.getInstance().stopLoginLimit();
        idle(100);
        assertEquals(1, loginStates(3).size());
    }

    /** Foreground/background over start/stop of the game Activity; channel "test" is not in the exit list. */
    @Test
    public void lifecycleOfGameActivity() throws Exception {
        start("test");
        Activity activity = controller.get();
        PreferenceUitl pref = PreferenceUitl.getInstance(activity);
        ShoppingStatisticsManager shop = ShoppingStatisticsManager.getInstance(activity);
        // The background-status key reads true while the game is in front, so true means
        // foreground here.
        assertTrue(pref.getBoolean(ActivityLifeCallback.BACKGROUND_STATUS_KEY, false));
        // Timing for product 5's detail page starts here, and 2 s of looper time pass before the
        // stop.
        shop.enterDetailPage(5, "p5", 990);
        idle(2000);

        // Stopping the only game Activity marks the app as background and turns reportSwitch off.
        // Since channel test is not in the exit list, the Activity is not finished.
        controller.pause().stop();
        assertFalse(pref.getBoolean(ActivityLifeCallback.BACKGROUND_STATUS_KEY, true));
        assertFalse(PostStateThread.getInstance().reportSwitch);
        assertFalse(activity.isFinishing());
        waitFor(() -> server.received("playDuration").size() == 1);
        // The play-duration report counts the 2 s idled before the stop.
        assertEquals(2, server.received("playDuration").get(0).get("seconds").getAsLong());
        idle(10000); // background time is not detail time

        controller.restart().resume();
        assertTrue(pref.getBoolean(ActivityLifeCallback.BACKGROUND_STATUS_KEY, false));
        assertTrue(PostStateThread.getInstance().reportSwitch);
        // After the restart, 1 more second gives 2 + 1 = 3 s of detail time; the 10 s spent in the
        // background are not counted.
        idle(1000);
        shop.exitDetailPage(5);
        List<ProductDetailDuration> durations = shop.getProductDetailDurationRecords();
        assertEquals(1, durations.size());
        assertEquals(3, durations.get(0).getDurationInSeconds());

        // an Activity opened from the game and closed again is not kept
        ActivityLifeCallback callback = new ActivityLifeCallback();
        // A fresh callback starts listening. An Activity that is built and then destroyed must not
        // remain in activitysRunning.
        callback.listenActivityLifeCallback();
        controller.pause();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        other.pause().stop().destroy();
        assertFalse(((Map<?, ?>) field(ActivityLifeCallback.class, "activitysRunning").get(callback)).containsValue(other.get()));
    }

    /** Side menu of open entries in rank order, page switching, LEFT back to the menu, back closes. */
    @Test
    public void mainWindowMenu() throws Exception {
        // Leaves touch mode, as a remote does, so requestFocus and focusSearch act like D-pad
        // navigation.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        start("test");
        // Shopping's classes are present on this test classpath.
        assertTrue(ClassExistsHelper.checkShopping());
        MainWindow window = openMainWindow();
        idle(100);
        ViewGroup menu = window.findViewById(R.id.ll_menu);
        assertEquals(Arrays.asList("短剧", "商城"), titles(menu)); // 金币中心 is closed
        ViewGroup pages = window.findViewById(R.id.fl_page_root);
        // Only the first row's page exists, created by the initial focus.
        assertEquals(1, pages.getChildCount());

        // Focusing the second row, without a click, adds the shopping page and hides the video
        // page.
        menu.getChildAt(1).requestFocus();
        assertEquals(2, pages.getChildCount());
        assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());
        // Products load from the server, so the test waits for the first item before focusing it.
        waitFor(() -> window.findViewById(R.id.product_item_root) != null);
        View product = window.findViewById(R.id.product_item_root);
        product.requestFocus();
        assertEquals(menu.getChildAt(1), product.focusSearch(View.FOCUS_LEFT)); // as the remote's LEFT asks

        // BACK dismisses the whole window.
        press(window, KeyEvent.KEYCODE_BACK);
        assertFalse(window.isShowing());

        // new online params open 金币中心 and close 商城 under the same keys: the menu follows them
        List<MainConfigNew> changed = GsonUtil.parseJsonToList("[{templateKey:'shopping',templateName:'商城',templateRank:2,status:0},"
                + "{templateKey:'video',templateName:'短剧',templateRank:1,status:1},{templateKey:'gcoin',templateName:'金币中心',templateRank:3,status:1}]",
                new TypeToken<List<MainConfigNew>>() {}.getType());
        // Replaces the parsed online-param list directly: status 0 closes shopping and status 1
        // opens the other two entries.
        field(OnlineConfigHelper.class, "configs").set(OnlineConfigHelper.getInstance(), changed);
        // A new main window builds its menu from the changed configs, giving 短剧 (rank 1) and then
        // 金币中心 (rank 3).
        assertEquals(Arrays.asList("短剧", "金币中心"), titles(openMainWindow().findViewById(R.id.ll_menu)));
    }

    /** Closing the main window from inside a page tells the game only that page's end. */
    @Test
    public void closingMainWindowFromPage() throws Exception {
        start("test");
        openMainWindow();
        idle(100);
        View decor = focusedDecor();
        // DOWN moves from the 短剧 row to the 商城 row, which switches to the shopping page.
        key(decor, KeyEvent.KEYCODE_DPAD_DOWN, 600);
        waitFor(() -> mainWindow.findViewById(R.id.product_item_root) != null);
        // RIGHT moves focus from the shopping row into the first product.
        key(decor, KeyEvent.KEYCODE_DPAD_RIGHT, 600);
        assertTrue(mainWindow.findViewById(R.id.product_item_root).hasFocus());
        messages.clear();
        // BACK from inside the shopping page closes the window, and the host is sent nothing
        // during the 2.6 s of looper time that follow.
        key(decor, KeyEvent.KEYCODE_BACK, 2600);
        assertFalse(mainWindow.isShowing());
        assertEquals("[]", messages.toString());

        openMainWindow(); // the video page, its first album row focused
        idle(100);
        decor = focusedDecor();
        waitFor(() -> ((ViewGroup) mainWindow.findViewById(R.id.rv_drama_list)).getChildCount() > 0);
        key(decor, KeyEvent.KEYCODE_DPAD_RIGHT, 600);
        messages.clear();
        key(decor, KeyEvent.KEYCODE_BACK, 2600);
        // Closing from the video page reports only that page's end, dramaVideoState 0.
        assertEquals("[{\"dramaVideoState\":0}]", messages.toString());
    }

    /** A second start in the same process, after the plugin's exit, with another account. */
    @Test
    public void secondStartInSameProcess() throws Exception {
        // datlog 1 turns on the file log, which is checked later by counting CSV lines.
        System.setProperty("yts.datlog", "1");
        start("test");
        login("xy-a", false);
        loginStates(1);
        GameDataCallBackManager.getInstance().init("{\"gameDataType\":0}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_addiction_ok).performClick();
        // Destroying the first game Activity ends the first run before start is called again.
        controller.pause().stop().destroy();

        field(OnlineConfigHelper.class, "configs").set(OnlineConfigHelper.getInstance(), null); // to see the new start's arrive
        start("test");
        // Lets any timers still pending from the first run fire before the second login.
        scheduler.triggerActions();
        idle(2000);
        login("xy-b", false);
        // The second login gives a second state-1 report; the extra 300 ms then show that no third
        // one follows.
        waitFor(() -> loginStates(1).size() == 2);
        Thread.sleep(300);
        List<JsonObject> logins = loginStates(1);
        assertEquals(2, logins.size());
        assertEquals("xy-b", logins.get(1).get("xyAccount").getAsString());

        // One LOG.i call must write exactly one file line, not one per start.
        LOG.i("Second", "one line");
        int lines = logLines(line -> line.contains(",INFO,Second,one line"));
        System.clearProperty("yts.datlog");
        assertEquals(1, lines);

        int before = server.received("behavior").size();
        // A product impression followed by a trip to the background and back must send exactly one
        // more behavior report.
        ShoppingStatisticsManager.getInstance(controller.get()).recordProductImpression(7, "x", 990);
        controller.pause().stop().restart().resume();
        waitFor(() -> server.received("behavior").size() > before);
        Thread.sleep(300);
        idle();
        assertEquals(before + 1, server.received("behavior").size());
    }

    /** Every start reads the datlog and log-window settings again and empties the log folder; one LOG call stays one line. */
    @Test
    public void everyStartReadsLogSettings() throws Exception {
        // Three starts: datlog 1, 0 and yes, with the log window off, on and off.
        String[] datlogs = {"1", "0", "yes"};
        boolean[] logWindow = {false, true, false};
        for (int i = 0; i < 3; i++) {
            System.setProperty("yts.datlog", datlogs[i]);
            PreferenceUitl.getInstance(RuntimeEnvironment.getApplication()).saveBoolean(LogWindow.KEY_LOG_OPEN, logWindow[i]);
            if (i > 0) {
                controller.pause().stop().destroy();
            }
            start("test");
            // DEBUG is on for the first two starts and off for the third.
            assertEquals(i < 2, LOG.DEBUG);
            String mark = "n" + i;
            LOG.i("Start", mark);
            // current counts this start's line in the files. earlier counts lines left from
            // previous starts, which must be gone after the folder is emptied.
            int current = logLines(line -> line.endsWith(",INFO,Start," + mark));
            int earlier = logLines(line -> line.contains(",INFO,Start,") && !line.endsWith(mark));
            int console = 0;
            // console counts logcat lines under tag YTS-Start that carry the mark after a │
            // border.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YTS-Start")) {
                console += item.msg.equals("│ " + mark) ? 1 : 0;
            }
            // Expects one file line and one console line for starts 1 and 2, none for start 3, and
            // no earlier lines at any start.
            assertEquals("start " + (i + 1), Arrays.asList(i < 2 ? 1 : 0, 0, i < 2 ? 1 : 0), Arrays.asList(current, earlier, console));
        }
    }

    /** A channel whose shopping entry is closed gets no shopping row or page. */
    @Test
    public void mainWindowWithoutShopping() throws Exception {
        // Under channel quiet, checkShopping is false and only the 短剧 row is built.
        start("quiet");
        assertFalse(ClassExistsHelper.checkShopping());
        MainWindow window = openMainWindow();
        idle(100);
        assertEquals(Arrays.asList("短剧"), titles((ViewGroup) window.findViewById(R.id.ll_menu)));
    }

    /** Status 2 (outside hours) and 3 (time used up) show the blocking dialog over the certification dialog. */
    @Test
    public void blockingStatusesShowAddictionDialog() throws Exception {
        // Holds the previous round's dialog, so the wait only accepts a new one.
        Dialog[] shown = new Dialog[1];
        for (String account : new String[]{"minor-night", "minor-spent"}) {
            // PostStateThread is reset each round, so the second account starts from a fresh
            // state.
            reset(PostStateThread.class, "mInstance");
            start("test");
            login(account, false);
            CertificationDialog certification = Launcher.getInstance().getUserLogin().getCertificationDialog();
            // The certification dialog is shown first, and the blocking dialog must take its
            // place.
            certification.show();
            // Fires the first report tick, whose answer carries the blocking status.
            scheduler.triggerActions();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddictionDialog && ShadowDialog.getLatestDialog() != shown[0]);
            AddictionDialog dialog = (AddictionDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(certification.isShowing());
            String tips = ((TextView) dialog.findViewById(R.id.tv_addiction_tips)).getText().toString();
            // minor-night gets the outside-hours text, and minor-spent gets the time-used-up text.
            assertTrue(tips, tips.startsWith(account.equals("minor-night") ? "未成年人仅可在" : "您今日的游戏时间已用完"));
            // BACK does not close the blocking dialog.
            press(dialog, KeyEvent.KEYCODE_BACK);
            assertTrue(dialog.isShowing());
            shown[0] = dialog;
        }
    }

    /** Status 4 arms the countdown, which ends in exactly one heartbeat. */
    @Test
    public void remainingTimeCountsDownToOneHeartbeat() throws Exception {
        start("test");
        login("minor-ok", false);
        loginStates(1);
        Field remain = field(PostStateThread.class, "remainPlayTime");
        waitFor(() -> remain.getInt(PostStateThread.getInstance()) == 3000); // 3600 a day, 600 used
        PostStateThread.getInstance().setReportSwitch(false); // no periodic heartbeats
        // 2990 s leaves 10 s on the 3000 s countdown, so no state-2 report has been sent yet.
        advanceSeconds(2990);
        Thread.sleep(200);
        idle(0);
        assertEquals(0, loginStates(2).size());
        // 60 s more passes zero, and exactly one state-2 heartbeat arrives.
        advanceSeconds(60);
        waitFor(() -> loginStates(2).size() == 1);
        // Another 60 s adds none, because the countdown fires only once.
        advanceSeconds(60);
        Thread.sleep(200);
        idle(0);
        assertEquals(1, loginStates(2).size());
    }

    /** Moves the test scheduler on in 10 s steps, letting the main looper run after each. */
    private void advanceSeconds(int seconds) {
        // Advances in 10 s steps and rounds up: 2990 gives 299 steps, and 25 would give 3 steps
        // (30 s).
        for (int s = 0; s < seconds; s += 10) {
            scheduler.advanceTimeBy(10, TimeUnit.SECONDS);
            idle(0);
        }
    }

    /** Lines of the log folder's files that pass the test. */
    private static int logLines(Predicate<String> test) throws Exception {
        int n = 0;
        // Reads all files in the log folder as one text and splits it on newlines, then counts the
        // lines that pass.
        for (String line : LOGTest.readAll(new File(CsvFormatStrategy.getLogFolder())).split("\n")) {
            n += test.test(line) ? 1 : 0;
        }
        return n;
    }

    /**
     * App 7, plus the wait for online params, means every test begins with configs already loaded.
     */
    private void start(String channel) throws Exception {
        startHost(7, channel);
        waitFor(HostTestBase::paramsLoaded);
    }

    private void login(String xyAccount, boolean isNew) {
        // The game account is g- plus the xy account, for example g-xy1001, which the new-server
        // toast shows.
        Launcher.getInstance().login(account(xyAccount, "g-" + xyAccount), isNew);
    }

    /** Lets the first report tick go and returns the login-state reports of one state. */
    private List<JsonObject> loginStates(int state) throws Exception {
        // Fires scheduled ticks before reading, so the first report gets sent.
        scheduler.triggerActions();
        // Only state 1 waits; other states are read as they stand, so callers wait for those
        // themselves.
        if (state == 1) {
            waitFor(() -> !server.received("loginState").isEmpty());
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : server.received("loginState")) {
            if (r.get("loginState").getAsInt() == state) {
                out.add(r);
            }
        }
        return out;
    }

    /** Idles before it looks; fails after 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Being static with the same signature, this hides the base class's waitFor inside this
        // class, so the wait here is 5 s instead of 10 s.
        idle();
        waitFor(5000, condition);
    }
}
