package com.lordalia.stvgamesdk.plugin.module.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.utils.OnlineConfigHelper;
import com.lordalia.stvgamesdk.plugin.windows.MainWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.server.ReplacementServer;

/** Host game with the plugin started and signed in, talking to the replacement server. */
@RunWith(RobolectricTestRunner.class)
public abstract class VideoTestBase {
    ReplacementServer server;
    ActivityController<Activity> controller;
    final List<String> gameMessages = new ArrayList<>();
    MainWindow mainWindow;

    @Before
    public void startPlugin() throws Exception {
        // windows count as shown (Robolectric leaves them GONE): the players play only while visible
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        server = ReplacementServer.start();
        System.setProperty("yts.server.url", server.baseUrl());
        controller = Robolectric.buildActivity(Activity.class).setup();
        Launcher.getInstance().init(controller.get(), 1, "test", json -> gameMessages.add(json));
        LoginResult login = new LoginResult();
        login.setXyAccount("xy1001");
        login.setGameAccount("g1001");
        Launcher.getInstance().login(login, false);
        waitFor(() -> OnlineConfigHelper.getInstance().getConfigOnlineParamsData() != null);
    }

    @After
    public void stopPlugin() {
        if (mainWindow != null) {
            mainWindow.dismiss();
        }
        idle(100);
        server.stop();
        System.clearProperty("yts.server.url");
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    /** The host opens the main window and the user picks its video entry; returns the page's list once loaded. */
    RecyclerView openVideoPage() throws Exception {
        Launcher.getInstance().showMainWindow();
        mainWindow = (MainWindow) ShadowDialog.getLatestDialog();
        menuRow("短剧").performClick();
        idle(100); // laid out before the first page arrives, as on a device
        RecyclerView list = mainWindow.findViewById(R.id.rv_drama_list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        idle(100);
        return list;
    }

    View menuRow(String title) {
        ViewGroup menu = mainWindow.findViewById(R.id.ll_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** Clicks the page's row of this album; returns the drama dialog it opens. */
    DramaListDialog openDrama(RecyclerView list, long albumId) throws Exception {
        VideoDramaListAdapter adapter = (VideoDramaListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getData(i).getAlbumId() == albumId) {
                list.scrollToPosition(i);
                idle(100);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                break;
            }
        }
        DramaListDialog dialog = (DramaListDialog) ShadowDialog.getLatestDialog();
        idle(100);
        return dialog;
    }

    static RecyclerView feedOf(DramaListDialog dialog) throws Exception {
        RecyclerView feed = dialog.findViewById(R.id.rv_vertical_feed);
        TextView title = dialog.findViewById(R.id.tv_title);
        // episodes and album details both answered (the details re-apply the start episode)
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0 && title.length() > 0);
        idle(500);
        return feed;
    }

    static void press(DramaListDialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(1000);
    }

    /** Watch reports the server stored for this episode, of one type (1 begin, 2 end). */
    List<JsonObject> reports(int type, VideoInfo episode) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : server.received("watch")) {
            if (r.get("type").getAsInt() == type
                    && episode.getId().equals(r.getAsJsonObject("video").get("id").getAsString())) {
                out.add(r);
            }
        }
        return out;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper while HTTP answers arrive. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
