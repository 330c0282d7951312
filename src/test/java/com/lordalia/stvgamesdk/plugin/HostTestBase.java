package com.lordalia.stvgamesdk.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.utils.OnlineConfigHelper;
import com.lordalia.stvgamesdk.plugin.windows.MainWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.server.ReplacementServer;

/** Tests against the replacement server, and the helpers the host-game tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected ReplacementServer server;
    protected ActivityController<Activity> controller;
    protected MainWindow mainWindow;
    /** What the plugin sent back to the host game. */
    protected final List<String> messages = new ArrayList<>();

    @Before
    public void startServer() {
        server = ReplacementServer.start();
        System.setProperty("yts.server.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("yts.server.url");
    }

    /** Points the plugin at a server that has stopped: each request fails at once. */
    public static void pointAtStoppedServer() {
        ReplacementServer down = ReplacementServer.start();
        System.setProperty("yts.server.url", down.baseUrl());
        down.stop();
    }

    /** Idles the main looper for about 300 ms of real time, so failed requests have answered. */
    public static void letFailuresArrive() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idle(10);
            Thread.sleep(10);
        }
    }

    /** Builds the host game's Activity and starts the plugin from its onCreate, as the game does. */
    protected void startHost(int appId, String channel) {
        controller = Robolectric.buildActivity(Activity.class);
        Launcher.getInstance().init(controller.create().get(), appId, channel, messages::add);
        controller.start().resume().visible();
    }

    /** Starts the host game (app 1, channel "test") and signs xy1001 in; returns the wait for the online params. */
    protected Callable<Boolean> startSignedIn() {
        startHost(1, "test");
        Launcher.getInstance().login(account("xy1001", "g1001"), false);
        return HostTestBase::paramsLoaded;
    }

    public static boolean paramsLoaded() {
        return OnlineConfigHelper.getInstance().getConfigOnlineParamsData() != null;
    }

    public static LoginResult account(String xyAccount, String gameAccount) {
        LoginResult login = new LoginResult();
        login.setXyAccount(xyAccount);
        login.setGameAccount(gameAccount);
        return login;
    }

    /** A set-up Activity that the plugin takes as the game's. */
    public static Activity hostActivity() {
        return Launcher.activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected MainWindow openMainWindow() {
        Launcher.getInstance().showMainWindow();
        return mainWindow = (MainWindow) ShadowDialog.getLatestDialog();
    }

    /** Dismisses the main window and lets the looper settle. */
    protected void closeWindow() {
        if (mainWindow != null) {
            mainWindow.dismiss();
        }
        idle(100);
    }

    protected View menuRow(String title) {
        ViewGroup menu = mainWindow.findViewById(R.id.ll_menu);
        int i = titles(menu).indexOf(title);
        assertTrue("no menu row " + title, i >= 0);
        return menu.getChildAt(i);
    }

    public static List<String> titles(ViewGroup menu) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            out.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /** The main window's decor with window focus: keys sent to it move focus as on a device. */
    protected View focusedDecor() {
        View decor = mainWindow.getWindow().getDecorView();
        decor.getViewRootImpl().windowFocusChanged(true);
        return decor;
    }

    /** One remote key (down and up) through the window's view root, then idles ms. */
    public static void key(View decor, int keyCode, long ms) {
        decor.getViewRootImpl().dispatchKeyFromIme(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.getViewRootImpl().dispatchKeyFromIme(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(ms);
    }

    public static void press(Dialog dialog, int keyCode) {
        press(dialog, keyCode, 100);
    }

    public static void press(Dialog dialog, int keyCode, long ms) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(ms);
    }

    public static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Clears a singleton, which would keep the previous test's context. */
    public static void reset(Class<?> c, String name) throws Exception {
        field(c, name).set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper while HTTP answers arrive; fails after ms. */
    public static void waitFor(long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** As waitFor(10000, ...), idling the main looper before the first look too. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        idle();
        waitFor(10000, condition);
    }
}
