package com.lordalia.stvgamesdk.plugin.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.R;
import com.tencent.liteav.tvplayer.SuperPlayerDef;
import com.tencent.liteav.tvplayer.SuperPlayerView;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The video page opened from the main window's video entry. */
public class VideoFragmentTest extends VideoTestBase {

    private long begins(VideoInfo episode) {
        return reports(1, episode).size();
    }

    @Test
    public void pagesAlbumsPlaysFocusedRowAndOpensDrama() throws Exception {
        RecyclerView list = openVideoPage();
        assertTrue(messages.contains("{\"dramaVideoState\":1}"));
        VideoDramaListAdapter adapter = (VideoDramaListAdapter) list.getAdapter();
        // the first row plays at once
        SuperPlayerView player = mainWindow.findViewById(R.id.drama_video);
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, player.getPlayerState());
        waitFor(() -> begins(adapter.getData(0)) == 1);

        // a focused row plays after 500 ms only
        list.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        idle(400);
        Thread.sleep(300);
        idle(0);
        assertEquals(0, begins(adapter.getData(1)));
        idle(200);
        waitFor(() -> begins(adapter.getData(1)) == 1);

        // a click opens the drama dialog of that album; the page player stops meanwhile
        DramaListDialog dialog = openDrama(list, adapter.getData(2).getAlbumId());
        assertEquals(SuperPlayerDef.PlayerState.INIT, player.getPlayerState());
        feedOf(dialog);
        waitFor(() -> begins(adapter.getData(2)) == 1); // its episode 1 in the dialog
        dialog.onBackPressed();
        idle(600);
        // the page player comes back with the clicked album
        SuperPlayerView newPlayer = mainWindow.findViewById(R.id.drama_video);
        assertNotSame(player, newPlayer);
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, newPlayer.getPlayerState());
        waitFor(() -> begins(adapter.getData(2)) == 2);

        // page 1 is full and page 2 remains: at the end the page has loaded page 2 and shows the "no more" footer
        scrollToEnd(list);
        // two pages (10 + 1) under one seed: every album of the data exactly once, first episode with album text
        Set<Long> albums = new HashSet<>();
        Set<Long> all = new HashSet<>();
        for (int i = 0; i < 11; i++) {
            albums.add(adapter.getData(i).getAlbumId());
            all.add(101L + i);
            assertEquals(1, adapter.getData(i).getSeqNum());
            assertTrue(adapter.getData(i).getAlbumDesc().length() > 0);
        }
        assertEquals(all, albums);
        TextView footer = (TextView) list.findViewHolderForAdapterPosition(11).itemView;
        assertEquals(footer.getContext().getString(R.string.drama_no_more), footer.getText().toString());

        // closing the main window hides the page: the game is told
        mainWindow.onBackPressed();
        assertEquals("{\"dramaVideoState\":0}", messages.get(messages.size() - 1));
    }

    @Test
    public void failedPageIsAskedForAgain() throws Exception {
        RecyclerView list = openVideoPage();
        pointAtStoppedServer();
        list.scrollToPosition(9);
        letFailuresArrive();
        assertEquals(10, list.getAdapter().getItemCount());
        // the next scroll to the end asks for page 2 again: its album and the footer arrive
        System.setProperty("yts.server.url", server.baseUrl());
        list.scrollToPosition(0);
        idle(100);
        scrollToEnd(list);
    }

    @Test
    public void downKeepsFocusOnAlbumRowsWhilePage2Arrives() throws Exception {
        RecyclerView list = openVideoPage();
        View decor = focusedDecor();
        menuRow("短剧").requestFocus();
        key(decor, KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int row = 0; row < 11; row++) {
            assertEquals(row, list.getChildAdapterPosition(list.getFocusedChild()));
            key(decor, KeyEvent.KEYCODE_DPAD_DOWN); // page 2 arrives meanwhile
        }
        int last = list.getChildAdapterPosition(list.getFocusedChild());
        assertTrue("focus on row " + last, last >= 0 && last < 11); // an album row, not the footer
    }

    /** One key press; the page ignores keys within 500 ms of the last one. */
    private static void key(View decor, int keyCode) throws Exception {
        Thread.sleep(500);
        key(decor, keyCode, 100);
    }
}
