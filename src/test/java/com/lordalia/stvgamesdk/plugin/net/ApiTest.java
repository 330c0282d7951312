package com.lordalia.stvgamesdk.plugin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.bean.SensitiveWord;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallOrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private ReplacementServer server;

    @Before
    public void setUp() {
        Launcher.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Launcher.mChannel = "test";
        server = ReplacementServer.start();
        System.setProperty("yts.server.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records which outcome arrived and on which looper. */
    private static class Recorder<T> extends JsonCallback<T> {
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

        Recorder<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertSame(Looper.getMainLooper(), looper);
            return this;
        }
    }

    @Test
    public void answerParsedOnMainThread() throws Exception {
        Recorder<SensitiveWord> r = new Recorder<>();
        Api.checkSensitiveWord("开 外挂 吗", r);
        assertEquals(1, r.await().response.getIsContainsSw());
    }

    @Test
    public void serverDownGivesErrorOnMainThread() throws Exception {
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

        System.clearProperty("yts.server.url");
        Recorder<MallOrderInfo> noUrl = new Recorder<>();
        Api.queryMallOrder("no-such-order", noUrl);
        assertNotNull(noUrl.await().error);
    }
}
