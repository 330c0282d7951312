package com.lordalia.stvgamesdk.plugin.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.R;
import com.tencent.liteav.tvplayer.SuperPlayerDef;
import com.tencent.liteav.tvplayer.SuperPlayerView;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** Job 12: the video page opened from the main window's video entry. */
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

        // page 1 is full and page 2 remains: no "no more" footer; at the end the page loads page 2 and then shows it
        assertEquals(10, adapter.getItemCount());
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
}
