package com.lordalia.stvgamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.business.GameDataCallBackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import replacement.server.ReplacementServer;

/**
 * The host game's part: starts the plugin, hands in a login and opens the main window (mvn -Pexample test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class StartExample {

    @Test
    public void start() throws Exception {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true"); // windows on screen, as on a TV
        ReplacementServer server = ReplacementServer.start();
        System.setProperty("yts.server.url", server.baseUrl());
        System.out.println("server: " + server.baseUrl());

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        Launcher.getInstance().init(game.get(), 1001, "tv",
                json -> System.out.println("plugin -> game: " + json));
        game.start().resume();
        LoginResult login = new LoginResult();
        login.setXyAccount("xy1001");
        login.setGameAccount("hero-1");
        Launcher.getInstance().login(login, true);
        waitForPlugin();
        // the game asks whether a chat line holds a sensitive word
        GameDataCallBackManager.getInstance().init("{\"gameDataType\":4,\"configID\":\"谁有外挂\"}");
        waitForPlugin();

        Launcher.getInstance().showMainWindow();
        waitForPlugin();
        game.pause().stop();
        waitForPlugin();

        for (String kind : new String[]{"loginState", "watch", "playDuration"}) {
            System.out.println("server received " + kind + ": " + server.received(kind));
        }
        server.stop();
    }

    /** Lets the plugin's requests come back and its main-thread work run. */
    private static void waitForPlugin() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }
}
