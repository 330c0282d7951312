package com.lordalia.stvgamesdk.plugin.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.lordalia.stvgamesdk.plugin.HostTestBase;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.VideoAlbumRecords;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.framework.fragment.YTSFragmentLayoutManager;
import com.lordalia.stvgamesdk.plugin.framework.viewmodel.ViewModelProvider;
import com.lordalia.stvgamesdk.plugin.utils.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the video page and the drama dialog rest on: feed ad slots and album paging. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    private static DramaVerticalFeedAdapter feed(int episodes) {
        List<VideoInfo> list = new ArrayList<>();
        for (int i = 1; i <= episodes; i++) {
            VideoInfo v = new VideoInfo();
            v.setSeqNum(i);
            list.add(v);
        }
        DramaVerticalFeedAdapter adapter = new DramaVerticalFeedAdapter(Robolectric.buildActivity(Activity.class).get());
        adapter.setEpisodes(list);
        return adapter;
    }

    @Test
    public void feedPutsAnAdAfterEveryFourthButNotAfterTheLast() {
        DramaVerticalFeedAdapter eight = feed(8);
        assertEquals(9, eight.getItemCount());
        assertTrue(eight.isAdPosition(4));
        assertFalse(eight.isAdPosition(8));

        DramaVerticalFeedAdapter nine = feed(9);
        assertEquals(11, nine.getItemCount());
        assertTrue(nine.isAdPosition(4));
        assertTrue(nine.isAdPosition(9));
        assertEquals(9, nine.getEpisode(10).getSeqNum());
        // video index -> adapter position skips the ads
        assertEquals(3, nine.getAdapterPositionForVideoIndex(3));
        assertEquals(5, nine.getAdapterPositionForVideoIndex(4));
        assertEquals(10, nine.getAdapterPositionForVideoIndex(8));
        assertEquals(-1, nine.getAdapterPositionForVideoIndex(9));

        // removing an ad shifts the later items back by one
        assertEquals(4, nine.removeAdItemById("ad_4"));
        assertEquals(10, nine.getItemCount());
        assertEquals(5, nine.getEpisode(4).getSeqNum());
        assertEquals(4, nine.getAdapterPositionForVideoIndex(4));
        assertTrue(nine.isAdPosition(8));
        nine.removeAdItem(8);
        assertEquals(9, nine.getItemCount());
        assertEquals(-1, nine.removeAdItemById("ad_8"));
    }

    private static String page(int albums, String paging) {
        StringBuilder sb = new StringBuilder("{\"seed\":7" + paging + ",\"records\":[");
        for (int i = 0; i < albums; i++) {
            sb.append(i == 0 ? "" : ",").append("{\"albumDesc\":\"d\",\"firstDiversity\":{\"id\":\"").append(i)
                    .append("\",\"videoUrl\":\"media/").append(i).append(".mp4\"}}");
        }
        return sb.append("]}").toString();
    }

    /** A video page with no server; returns its list after the given album pages were answered. */
    private static RecyclerView pageAfter(String... pages) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        VideoFragment fragment = new VideoFragment();
        new YTSFragmentLayoutManager(root).beginTransaction().add(root, fragment, false).commit();
        VideoTestBase.idle(100); // the unanswerable first request fails
        VideoViewModel model = new ViewModelProvider(fragment).get(VideoViewModel.class);
        RecyclerView list = fragment.getView().findViewById(R.id.rv_drama_list);
        for (int i = 0; i < pages.length; i++) {
            HostTestBase.field(VideoViewModel.class, "currentIndex").setInt(model, i + 1); // the page this answer is for
            model.queryAlbumLiveData().postValue(GsonUtil.parseJsonToBean(pages[i], VideoAlbumRecords.class));
            VideoTestBase.idle(100);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            VideoTestBase.idle(100); // near the end: the next page is asked for (and fails)
        }
        return list;
    }

    @Test
    public void albumPagingEndsByPagesOrByAShortPage() throws Exception {
        // with pages/current, the server decides: a full page can be the last
        assertEquals(10, pageAfter(page(10, ",\"current\":1,\"pages\":2")).getAdapter().getItemCount());
        assertEquals(21, pageAfter(page(10, ",\"current\":1,\"pages\":2"), page(10, ",\"current\":2,\"pages\":2"))
                .getAdapter().getItemCount());
        // without them a full page means more, a short one is the end ("no more" footer row)
        assertEquals(10, pageAfter(page(10, "")).getAdapter().getItemCount());
        assertEquals(18, pageAfter(page(10, ""), page(7, "")).getAdapter().getItemCount());
    }
}
