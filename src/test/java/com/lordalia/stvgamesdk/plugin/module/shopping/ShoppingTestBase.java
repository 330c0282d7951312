package com.lordalia.stvgamesdk.plugin.module.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.module.box.PaymentFeedbackDialogManager;
import com.lordalia.stvgamesdk.plugin.utils.OnlineConfigHelper;
import com.lordalia.stvgamesdk.plugin.windows.MainWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import replacement.server.ReplacementServer;

/** Host game with the plugin started and signed in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShoppingTestBase {
    ReplacementServer server;
    ActivityController<Activity> controller;
    MainWindow mainWindow;

    @Before
    public void startPlugin() throws Exception {
        // singletons keep the previous test's context
        resetInstance(ShoppingStatisticsManager.class);
        resetInstance(PaymentFeedbackDialogManager.class);
        server = ReplacementServer.start();
        System.setProperty("yts.server.url", server.baseUrl());
        controller = Robolectric.buildActivity(Activity.class).create();
        Launcher.getInstance().init(controller.get(), 1, "test", json -> { });
        controller.start().resume().visible();
        LoginResult login = new LoginResult();
        login.setXyAccount("xy1001");
        login.setGameAccount("g1001");
        Launcher.getInstance().login(login, false);
        waitFor(() -> OnlineConfigHelper.getInstance().getConfigOnlineParamsData() != null);
    }

    @After
    public void stopPlugin() {
        if (mainWindow != null) {
            mainWindow.dismiss();
        }
        idle(100);
        server.stop();
        System.clearProperty("yts.server.url");
    }

    private static void resetInstance(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Opens the main window, moves to its "商城" row and enters the page once the products are loaded. */
    RecyclerView openShop() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // TV remote, no touch
        Launcher.getInstance().showMainWindow();
        mainWindow = (MainWindow) ShadowDialog.getLatestDialog();
        idle(100);
        menuRow("商城").requestFocus();
        RecyclerView list = mainWindow.findViewById(R.id.rv_product_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        idle(100);
        menuRow("商城").performClick();
        idle(100);
        return list;
    }

    View menuRow(String title) {
        ViewGroup menu = mainWindow.findViewById(R.id.ll_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** Focuses product row 1 and pays: the pay-result page shows the unpaid order. */
    TextView buySecondProduct(RecyclerView list) throws Exception {
        list.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        mainWindow.findViewById(R.id.btnPay).performClick();
        waitFor(() -> mainWindow.findViewById(R.id.tv_result_status) != null);
        TextView status = mainWindow.findViewById(R.id.tv_result_status);
        assertEquals("待支付", status.getText().toString());
        assertTrue(mainWindow.findViewById(R.id.tv_result_back).isFocused());
        return status;
    }

    String text(int id) {
        return ((TextView) mainWindow.findViewById(id)).getText().toString();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper while HTTP answers arrive. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
