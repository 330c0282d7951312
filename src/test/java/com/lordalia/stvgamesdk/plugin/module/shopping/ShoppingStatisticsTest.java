/*
 * Checks what ShoppingStatisticsManager records on the shopping page. Product impressions, buy-now
 * clicks and detail stays of at least 3 s pile up, and time in the background is not counted. The
 * records go out as one behavior report once the game Activity resumes, and are cleared only after
 * the server has taken it. Instrumenting the package makes the manager's clock follow idle(), so
 * the durations here are exact. reportedEvents flattens the one stored report into "eventName
 * statId" keys for compact checks.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.ProductDetailDuration;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** What the shopping page records, aggregated and reported when the game comes back to the front. */
@Config(instrumentedPackages = "com.lordalia.stvgamesdk.plugin.module.shopping") // its clock follows the test's
public class ShoppingStatisticsTest extends ShoppingTestBase {

    /** "eventName statId" → count or duration, from the one behavior report the server holds. */
    private Map<String, Integer> reportedEvents() {
        // Only the first behavior report is read. Callers wait until exactly one has arrived.
        JsonObject report = server.received("behavior").get(0);
        assertEquals("1", report.get("appId").getAsString());
        assertEquals("test", report.get("channel").getAsString());
        // A TreeMap sorts the keys, so its toString is stable, e.g. "[detail_stay 2,
        // product_buy_now 2, ...]". Two events with the same key would leave the last value.
        Map<String, Integer> out = new TreeMap<>();
        for (JsonElement e : report.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            assertEquals("xy1001", event.get("xyAccount").getAsString());
            // Stay events carry their length in durationSec, all others a count.
            boolean stay = "detail_stay".equals(event.get("eventName").getAsString());
            out.put(event.get("eventName").getAsString() + " " + event.get("statId").getAsString(),
                    event.get(stay ? "durationSec" : "count").getAsInt());
        }
        return out;
    }

    @Test
    public void pageRecordsAreReportedOnResumeAndThenCleared() throws Exception {
        RecyclerView list = openShop();
        list.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        // Four seconds on row 1 is over the 3 s minimum, which gives "detail_stay 2" = 4 below.
        idle(4000);
        mainWindow.findViewById(R.id.btnPay).performClick(); // buy-now; the pay-result page hides the shop
        waitFor(() -> mainWindow.findViewById(R.id.tv_result_status) != null);

        // The report is sent on the way back to the front, so the Activity is first paused and
        // stopped, then started and resumed.
        controller.pause().stop();
        controller.start().resume();
        waitFor(() -> server.received("behavior").size() == 1);
        Map<String, Integer> events = reportedEvents();
        assertEquals("[detail_stay 2, product_buy_now 2, product_show 1, product_show 2]", events.keySet().toString());
        assertEquals(4, (int) events.get("detail_stay 2"));
        assertEquals(1, (int) events.get("product_buy_now 2"));
        assertEquals(1, (int) events.get("product_show 2")); // one focus, one impression
        ShoppingStatisticsManager stats = ShoppingStatisticsManager.getInstance(controller.get());
        // Clearing follows the server's answer, so the test polls until both record lists are
        // empty.
        waitFor(() -> stats.getProductImpressionRecords().isEmpty() && stats.getProductDetailDurationRecords().isEmpty());
    }

    @Test
    public void detailStayNeedsThreeSecondsAndExcludesBackgroundTime() {
        ShoppingStatisticsManager stats = ShoppingStatisticsManager.getInstance(controller.get());
        stats.enterDetailPage(1, "a", 100);
        // 2.9 s is under the 3 s minimum, so leaving records nothing.
        idle(2900);
        stats.exitDetailPage(1);
        assertTrue(stats.getProductDetailDurationRecords().isEmpty());

        // 2 s in front, 10 s in the background and 2 s in front again: 14 s pass but only 4 are
        // kept.
        stats.enterDetailPage(2, "b", 200);
        idle(2000);
        stats.notifyAppBackground();
        idle(10000);
        stats.notifyAppForeground();
        idle(2000);
        stats.exitDetailPage(2);
        List<ProductDetailDuration> durations = stats.getProductDetailDurationRecords();
        assertEquals(1, durations.size());
        assertEquals(4, durations.get(0).getDurationInSeconds());
    }

    @Test
    public void repeatedRecordsAreSummedAndKeptWhenTheReportFails() throws Exception {
        ShoppingStatisticsManager stats = ShoppingStatisticsManager.getInstance(controller.get());
        // Two impressions of product 7 are sent as count 2. The two stays, 5 and 7 s, stay
        // separate records here but go out as one stay of 12.
        stats.recordProductImpression(7, "x", 990);
        stats.recordProductImpression(7, "x", 990);
        stats.recordProductDetailDuration(7, "x", 990, 5);
        stats.recordProductDetailDuration(7, "x", 990, 7);
        stats.recordProductBuyNow(7, "x", 990);

        // With the server stopped, the report fails, and letFailuresArrive lets that failure come
        // back. Nothing is dropped: 2 impressions and 2 stay records remain.
        pointAtStoppedServer();
        stats.reportImpressions();
        letFailuresArrive();
        assertEquals(2, stats.getTotalImpressionCount());
        assertEquals(2, stats.getProductDetailDurationRecords().size());

        // Pointing the property back at the running server makes the next report succeed.
        System.setProperty("yts.server.url", server.baseUrl());
        stats.reportImpressions();
        // This impression comes after the report has left, so it is not in it and survives the
        // clearing, leaving {8}.
        stats.recordProductImpression(8, "y", 500); // while the report waits for its answer
        waitFor(() -> server.received("behavior").size() == 1);
        assertEquals("{detail_stay 7=12, product_buy_now 7=1, product_show 7=2}", reportedEvents().toString());
        waitFor(() -> stats.getProductDetailDurationRecords().isEmpty());
        assertEquals(Collections.singleton(8L), stats.getProductImpressions());
    }
}
