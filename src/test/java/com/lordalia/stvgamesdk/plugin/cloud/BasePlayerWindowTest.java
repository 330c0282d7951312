package com.lordalia.stvgamesdk.plugin.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.haima.hmcp.HmcpManager;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BasePlayerWindowTest {
    private ReplacementServer server;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Launcher.activity = activity;
        server = ReplacementServer.start();
        System.setProperty("yts.server.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        HmcpManager.getInstance().cloudId = null;
        if (server != null) {
            server.stop();
        }
    }

    /** Runs repCloudDevices and waits for its answer on the main looper. */
    private String repCloudDevices() throws InterruptedException {
        BasePlayerWindow.saveCloudSessionId("pending");
        BasePlayerWindow.repCloudDevices();
        for (int i = 0; i < 500 && "pending".equals(BasePlayerWindow.getCloudSessionId()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return BasePlayerWindow.getCloudSessionId();
    }

    @Test
    public void sessionNumberPerCloudDeviceFromServer() throws Exception {
        HmcpManager.getInstance().cloudId = "hm-1";
        PreferenceUitl.getInstance(Launcher.activity).saveString("cloud_phone_deviceId", "bd-1");
        assertEquals("1", repCloudDevices());
        assertEquals("2", repCloudDevices());
        // the cloud id is checked first: without it the stored device is a new one
        HmcpManager.getInstance().cloudId = null;
        assertEquals("1", repCloudDevices());
        // no cloud session anywhere: the server refuses the empty id
        PreferenceUitl.getInstance(Launcher.activity).remove("cloud_phone_deviceId");
        assertEquals("", repCloudDevices());
    }

    @Test
    public void sessionNumberEmptyWhenRequestFails() throws Exception {
        HmcpManager.getInstance().cloudId = "hm-1";
        server.stop();
        server = null;
        assertEquals("", repCloudDevices());
    }
}
