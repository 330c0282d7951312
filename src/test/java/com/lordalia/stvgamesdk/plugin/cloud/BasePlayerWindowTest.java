package com.lordalia.stvgamesdk.plugin.cloud;

import static org.junit.Assert.assertEquals;

import com.haima.hmcp.HmcpManager;
import com.lordalia.stvgamesdk.plugin.HostTestBase;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BasePlayerWindowTest extends HostTestBase {

    @Before
    public void setUp() {
        hostActivity();
    }

    @After
    public void tearDown() {
        HmcpManager.getInstance().cloudId = null;
    }

    /** Runs repCloudDevices and waits for its answer on the main looper. */
    private String repCloudDevices() throws Exception {
        BasePlayerWindow.saveCloudSessionId("pending");
        BasePlayerWindow.repCloudDevices();
        waitFor(5000, () -> !"pending".equals(BasePlayerWindow.getCloudSessionId()));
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
