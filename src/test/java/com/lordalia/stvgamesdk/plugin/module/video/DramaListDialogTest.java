package com.lordalia.stvgamesdk.plugin.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.tencent.liteav.tvplayer.SuperPlayerDef;
import com.tencent.liteav.tvplayer.SuperPlayerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The drama dialog of album 101 (9 episodes: v1-v4, ad, v5-v8, ad, v9). */
public class DramaListDialogTest extends VideoTestBase {

    private static String index(DramaListDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_drama_index)).getText().toString();
    }

    private static SuperPlayerView playerAt(RecyclerView feed, int position) {
        return feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_drama_video_player);
    }

    /** Opens album 101 from the video page and moves down four episodes, onto its first ad slot. */
    private DramaListDialog openAtFirstAd() throws Exception {
        DramaListDialog dialog = openDrama(openVideoPage(), 101);
        feedOf(dialog);
        for (int i = 0; i < 4; i++) {
            press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        return dialog;
    }

    @Test
    @Config(qualifiers = "television")
    public void feedKeysEpisodeGridAndGuide() throws Exception {
        RecyclerView list = openVideoPage();
        DramaListDialog dialog = openDrama(list, 101);
        // on a TV the guide shows first and the episodes wait for OK
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_guide).getVisibility());
        Thread.sleep(200);
        idle(100);
        RecyclerView feed = dialog.findViewById(R.id.rv_vertical_feed);
        assertEquals(0, feed.getAdapter().getItemCount());
        dialog.findViewById(R.id.btn_ok).performClick();
        feedOf(dialog);
        assertEquals(11, feed.getAdapter().getItemCount());
        assertEquals("第1集", index(dialog));
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, playerAt(feed, 0).getPlayerState());

        press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("第2集", index(dialog));
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, playerAt(feed, 1).getPlayerState());
        press(dialog, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("第1集", index(dialog));

        // centre pauses with the title bar, again resumes
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, playerAt(feed, 0).getPlayerState());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llAlbumInfo).getVisibility());
        assertEquals("归乡记", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, playerAt(feed, 0).getPlayerState());
        assertEquals(View.GONE, dialog.findViewById(R.id.llAlbumInfo).getVisibility());

        // menu: the grid with the playing episode highlighted; a click jumps there
        press(dialog, KeyEvent.KEYCODE_MENU);
        View panel = dialog.findViewById(R.id.panel_episode_select);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView grid = dialog.findViewById(R.id.rv_episodes);
        assertEquals(9, grid.getAdapter().getItemCount());
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_episode).isSelected());
        assertFalse(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_episode).isSelected());
        grid.findViewHolderForAdapterPosition(8).itemView.performClick();
        idle(500);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("第9集", index(dialog));
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, playerAt(feed, 10).getPlayerState());

        // down past the last episode
        press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("已经是最后一集了", ShadowToast.getTextOfLatestToast());
        assertEquals("第9集", index(dialog));

        // back closes the grid first, then the dialog
        press(dialog, KeyEvent.KEYCODE_MENU);
        dialog.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        idle(600);
        assertFalse(dialog.isShowing());

        // the guide showed once only
        DramaListDialog again = openDrama(list, 101);
        assertEquals(View.GONE, again.findViewById(R.id.ll_guide).getVisibility());
        assertEquals(11, feedOf(again).getAdapter().getItemCount());
        again.onBackPressed();
    }

    @Test
    public void failedRequestsLeaveDialogOpenAndEmpty() throws Exception {
        RecyclerView list = openVideoPage();
        pointAtStoppedServer();
        // an album of page 1: with the server down, page 2 cannot load
        DramaListDialog dialog = openDrama(list, ((VideoDramaListAdapter) list.getAdapter()).getData(0).getAlbumId());
        letFailuresArrive();
        assertTrue(dialog.isShowing());
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.rv_vertical_feed)).getAdapter().getItemCount());
        dialog.onBackPressed();
    }

    @Test
    public void adFailingAsTheDialogClosesLeavesNothingPending() throws Exception {
        DramaListDialog dialog = openAtFirstAd();
        RecyclerView feed = dialog.findViewById(R.id.rv_vertical_feed);
        // the current ad turns out not loaded when it shows, and the dialog closes at once
        DramaVerticalFeedAdapter.AdHolder ad = (DramaVerticalFeedAdapter.AdHolder) feed.findViewHolderForAdapterPosition(4);
        ad.cancel();
        ad.showAdAndStartCountdown();
        dialog.dismiss();
        idle(100);
        // shown again, the feed runs the step it left pending
        dialog.show();
        idle(1000);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
    }

    @Test
    public void adSlotHoldsDpadDownUntilCountdownEnds() throws Exception {
        DramaListDialog dialog = openAtFirstAd();
        RecyclerView feed = dialog.findViewById(R.id.rv_vertical_feed);
        assertEquals("广告", index(dialog));
        // down, centre and menu are held while the 5 s countdown runs
        press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("广告倒计时结束后可继续观看", ShadowToast.getTextOfLatestToast());
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        press(dialog, KeyEvent.KEYCODE_MENU);
        assertEquals("广告", index(dialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.panel_episode_select).getVisibility());
        // then the slot goes and episode 5 plays in its place
        idle(3000);
        assertEquals(10, feed.getAdapter().getItemCount());
        assertEquals("第5集", index(dialog));
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, playerAt(feed, 4).getPlayerState());
        dialog.onBackPressed();
    }
}
