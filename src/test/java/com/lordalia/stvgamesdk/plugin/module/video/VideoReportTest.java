package com.lordalia.stvgamesdk.plugin.module.video;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.tencent.liteav.tvplayer.SuperPlayerDef;
import com.tencent.liteav.tvplayer.SuperPlayerView;

import org.junit.Test;

import java.util.List;

/** Watch reports stored by the server, and the page player following the game Activity. */
public class VideoReportTest extends VideoTestBase {

    @Test
    public void beginAndEndReportsAndActivityPauseResume() throws Exception {
        RecyclerView list = openVideoPage();
        VideoDramaListAdapter adapter = (VideoDramaListAdapter) list.getAdapter();
        VideoInfo first = adapter.getData(0);
        waitFor(() -> reports(1, first).size() == 1);

        // 7.5 s played, then leaving for the dialog ends the episode: whole seconds
        idle(7500);
        VideoInfo other = adapter.getData(1);
        DramaListDialog dialog = openDrama(list, other.getAlbumId());
        waitFor(() -> reports(2, first).size() == 1);
        assertEquals(7, reports(2, first).get(0).get("durationSec").getAsInt());

        // the dialog's episode 1 (the row's episode): begin, then the end when the dialog closes;
        // paused time is not counted
        feedOf(dialog);
        waitFor(() -> reports(1, other).size() == 1);
        idle(2000);
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(20000);
        dialog.onBackPressed();
        waitFor(() -> reports(2, other).size() == 1);
        assertEquals(2, reports(2, other).get(0).get("durationSec").getAsInt());

        // the page player comes back, pauses and resumes with the game Activity
        idle(600);
        SuperPlayerView player = mainWindow.findViewById(R.id.drama_video);
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, player.getPlayerState());
        int ended = server.received("watch").size();
        controller.pause();
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, player.getPlayerState());
        idle(10000); // the game in the background
        controller.resume();
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, player.getPlayerState());

        // with another page current the Activity leaves the page player alone
        menuRow("商城").performClick();
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, player.getPlayerState());
        controller.pause();
        controller.resume();
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, player.getPlayerState());

        // the page's episode ends without the background time
        menuRow("短剧").performClick();
        openDrama(list, first.getAlbumId());
        waitFor(() -> endAfter(ended) != null);
        assertEquals(0, endAfter(ended).get("durationSec").getAsInt());
    }

    private JsonObject endAfter(int index) {
        List<JsonObject> watch = server.received("watch");
        for (JsonObject r : watch.subList(index, watch.size())) {
            if (r.get("type").getAsInt() == 2) {
                return r;
            }
        }
        return null;
    }
}
