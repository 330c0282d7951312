/*
 * Checks that Api requests report back through a JsonCallback on the main looper, whether the test
 * server answers, is stopped, refuses the request, or has no URL set. Each test passes a Recorder
 * to one Api call. Recorder.await then polls until one of its two callbacks has run and asserts
 * that it ran on the main looper. The test finally checks either the parsed response or the error.
 */
package com.lordalia.stvgamesdk.plugin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.lordalia.stvgamesdk.plugin.HostTestBase;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.bean.SensitiveWord;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallOrderInfo;

import org.junit.Before;
import org.junit.Test;

public class ApiTest extends HostTestBase {

    @Before
    public void setUp() {
        hostActivity();
        Launcher.mChannel = "test";
    }

    /** Records which outcome arrived and on which looper. */
    private static class Recorder<T> extends JsonCallback<T> {
        /**
         * error and response stay null until their own callback runs; done and looper are filled
         * by finish, whichever callback it was.
         */
        Exception error;
        T response;
        boolean done;
        Looper looper;

        @Override
        public void onError(Exception e) {
            error = e;
            finish();
        }

        @Override
        public void onResponse(T t) {
            response = t;
            finish();
        }

        private void finish() {
            done = true;
            looper = Looper.myLooper();
        }

        Recorder<T> await() throws Exception {
            // waitFor gives up after 5000 ms. The assertSame fails if the callback ran on a worker
            // thread, because Looper.myLooper() there is another looper or null.
            waitFor(5000, () -> done);
            assertSame(Looper.getMainLooper(), looper);
            return this;
        }
    }

    @Test
    public void answerParsedOnMainThread() throws Exception {
        Recorder<SensitiveWord> r = new Recorder<>();
        Api.checkSensitiveWord("开 外挂 吗", r);
        // The phrase is expected to be flagged, so the parsed answer must carry getIsContainsSw
        // equal to 1.
        assertEquals(1, r.await().response.getIsContainsSw());
    }

    @Test
    public void serverDownGivesErrorOnMainThread() throws Exception {
        // With the server stopped the request cannot connect, so only onError may run and response
        // must stay null.
        server.stop();
        Recorder<SensitiveWord> r = new Recorder<>();
        Api.checkSensitiveWord("你好", r);
        assertNotNull(r.await().error);
        assertNull(r.response);
    }

    @Test
    public void refusedRequestAndMissingUrlGiveError() throws Exception {
        Recorder<MallOrderInfo> refused = new Recorder<>();
        Api.queryMallOrder("no-such-order", refused);
        assertNotNull(refused.await().error);

        // Clearing this property leaves the request with no server address, and the call must
        // still end in onError.
        System.clearProperty("yts.server.url");
        Recorder<MallOrderInfo> noUrl = new Recorder<>();
        Api.queryMallOrder("no-such-order", noUrl);
        assertNotNull(noUrl.await().error);
    }
}
