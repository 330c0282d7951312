package com.lordalia.stvgamesdk.plugin.module.video;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordalia.stvgamesdk.plugin.HostTestBase;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Host game with the plugin started and signed in, talking to the replacement server. */
public abstract class VideoTestBase extends HostTestBase {

    @Before
    public void startPlugin() throws Exception {
        // windows count as shown (Robolectric leaves them GONE): the players play only while visible
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        waitFor(startSignedIn());
    }

    @After
    public void stopPlugin() {
        closeWindow();
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    /** The host opens the main window and the user picks its video entry; returns the page's list once page 1 is in. */
    RecyclerView openVideoPage() throws Exception {
        openMainWindow();
        menuRow("短剧").performClick();
        idle(100); // laid out before the first page arrives, as on a device
        RecyclerView list = mainWindow.findViewById(R.id.rv_drama_list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        idle(100);
        return list;
    }

    /** Scrolls to the last row as the user would; the page loads page 2 (1 album) and its "no more" footer row. */
    static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        idle(100);
    }

    private static int rowOf(VideoDramaListAdapter adapter, long albumId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getData(i) != null && adapter.getData(i).getAlbumId() == albumId) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the page's row of this album (loading page 2 if it is there); returns the drama dialog it opens. */
    DramaListDialog openDrama(RecyclerView list, long albumId) throws Exception {
        VideoDramaListAdapter adapter = (VideoDramaListAdapter) list.getAdapter();
        if (rowOf(adapter, albumId) < 0) {
            scrollToEnd(list);
        }
        int row = rowOf(adapter, albumId);
        list.scrollToPosition(row);
        idle(100);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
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
        press(dialog, keyCode, 1000);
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

    /** Looks before it idles; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(10000, condition);
    }
}
