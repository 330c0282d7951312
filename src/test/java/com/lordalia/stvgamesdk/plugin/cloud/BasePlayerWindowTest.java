/*
 * Checks two BasePlayerWindow behaviours against the HostTestBase test server and host UI.
 * repCloudDevices stores its answer as the cloud session id, so the helper plants a sentinel,
 * calls it and polls until the value changes. The tests then compare the per-device session
 * numbers the server hands back. A stub cloud window records the pause and resume calls it
 * receives while menu rows of the main window are focused, and idle times the delayed resume.
 */
package com.lordalia.stvgamesdk.plugin.cloud;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.enums.StreamType;
import com.haima.hmcp.listeners.OnSwitchStreamTypeListener;
import com.lordalia.stvgamesdk.plugin.HostTestBase;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.ui.PlayerBackgroundLayout;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BasePlayerWindowTest extends HostTestBase {

    @Before
    public void setUp() {
        hostActivity();
    }

    @After
    public void tearDown() {
        // cloudId lives on a singleton, so it is cleared to keep the next test from seeing this
        // test's device.
        HmcpManager.getInstance().cloudId = null;
    }

    /** Runs repCloudDevices and waits for its answer on the main looper. */
    private String repCloudDevices() throws Exception {
        // The sentinel lets waitFor tell a fresh answer apart from whatever value was stored
        // before.
        BasePlayerWindow.saveCloudSessionId("pending");
        BasePlayerWindow.repCloudDevices();
        waitFor(5000, () -> !"pending".equals(BasePlayerWindow.getCloudSessionId()));
        return BasePlayerWindow.getCloudSessionId();
    }

    @Test
    public void sessionNumberPerCloudDeviceFromServer() throws Exception {
        HmcpManager.getInstance().cloudId = "hm-1";
        PreferenceUitl.getInstance(Launcher.activity).saveString("cloud_phone_deviceId", "bd-1");
        // The same device asked twice gets "1" and then "2", so the count grows per device.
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
        // With the server stopped the request fails, and the session id becomes the empty string
        // instead of staying at the sentinel.
        server.stop();
        server = null;
        assertEquals("", repCloudDevices());
    }

    /** A caller's minimal cloud-play window that records its pause and resume calls. */
    static class CloudWindow extends BasePlayerWindow {
        final List<String> calls = new ArrayList<>();

        CloudWindow(Context context) {
            super(context);
        }

        @Override
        public int getLayout() {
            // Any inflatable layout serves here, because initView binds nothing from it.
            return com.lordalia.stvgamesdk.plugin.R.layout.dialog_addiction;
        }

        @Override
        public void initView(View view) {
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        public void sendCloudMessage(String message) {
        }

        public void switchStreamType(StreamType streamType, OnSwitchStreamTypeListener listener) {
        }

        public void stopGame() {
        }

        public void onStop() {
        }

        public void onRestart() {
        }

        public boolean isNotOldSdk() {
            return true;
        }

        public PlayerBackgroundLayout getPlayerBackGround() {
            return null;
        }

        public void onStreamStopBackground(boolean isPlaying) {
        }

        public void onShowLoading() {
        }

        public void onStarted() {
        }

        public void switchResolution(int width) {
        }

        public void playGame(String cpGameId) {
        }
    }

    /** The video page pauses the shown cloud-play window and resumes it when left or closed; a dismissed one hears nothing. */
    @Test
    public void videoPagePausesAndResumesShownCloudWindow() throws Exception {
        // Starts signed in and waits up to 10 s for that before showing the cloud window over the
        // host activity.
        waitFor(10000, startSignedIn());
        CloudWindow cloud = new CloudWindow(controller.get());
        cloud.show();
        openMainWindow();
        idle(100);
        // Opening the main window pauses the shown cloud window once.
        assertEquals("[pause]", cloud.calls.toString());
        menuRow("商城").requestFocus();
        idle(1000);
        // Nothing has resumed 1000 ms after focusing the 商城 row, yet the resume has arrived by
        // 1600 ms, which brackets its delay.
        assertEquals("[pause]", cloud.calls.toString());
        idle(600);
        assertEquals("[pause, resume]", cloud.calls.toString());

        menuRow("短剧").requestFocus();
        idle(100);
        menuRow("商城").requestFocus();
        idle(500);
        // shown again within 1.5 s, and closed: the hidden page's delayed resume is dropped
        menuRow("短剧").requestFocus();
        idle(2000);
        assertEquals("[pause, resume, pause, pause]", cloud.calls.toString());
        closeWindow();
        idle(2000);
        assertEquals("[pause, resume, pause, pause, resume]", cloud.calls.toString());

        // After dismiss the window is no longer shown, so opening and closing the main window must
        // leave its record empty.
        cloud.dismiss();
        cloud.calls.clear();
        openMainWindow();
        idle(100);
        closeWindow();
        idle(2000);
        assertEquals("[]", cloud.calls.toString());
    }
}
