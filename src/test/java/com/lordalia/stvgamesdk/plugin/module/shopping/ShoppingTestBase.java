package com.lordalia.stvgamesdk.plugin.module.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.HostTestBase;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.module.box.PaymentFeedbackDialogManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;

/** Host game with the plugin started and signed in, against the replacement server. */
public abstract class ShoppingTestBase extends HostTestBase {

    @Before
    public void startPlugin() throws Exception {
        reset(ShoppingStatisticsManager.class, "instance");
        reset(PaymentFeedbackDialogManager.class, "instance");
        waitFor(startSignedIn());
    }

    @After
    public void stopPlugin() {
        closeWindow();
    }

    /** Opens the main window, moves to its "商城" row and enters the page once the products are loaded. */
    RecyclerView openShop() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // TV remote, no touch
        openMainWindow();
        idle(100);
        menuRow("商城").requestFocus();
        RecyclerView list = mainWindow.findViewById(R.id.rv_product_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        idle(100);
        menuRow("商城").performClick();
        idle(100);
        return list;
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
}
