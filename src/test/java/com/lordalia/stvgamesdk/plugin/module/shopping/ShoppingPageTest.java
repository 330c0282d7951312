/*
 * Drives the shopping page with the D-pad. Focusing a product row updates the pay price, original
 * price and detail-image list. CustomRelativeLayout.focusSearch routes between the rows, the pay
 * button, the detail images and the menu. Buying opens the pay-result page and hides the shop
 * until the server marks the order paid. Going back then returns focus to the bought row and asks
 * for no feedback. Rebinding a recycled row with a product that has no main image must drop the
 * cover it showed before.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerHolder;
import com.lordalia.stvgamesdk.plugin.module.box.SurveyDialog;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallProduct;
import com.lordalia.stvgamesdk.plugin.utils.GsonUtil;
import com.lordalia.stvgamesdk.plugin.widgets.CustomRelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The shopping page from the main window, buying, and the pay-result page. */
public class ShoppingPageTest extends ShoppingTestBase {

    @Test
    public void productsFollowFocusAndBuyingOpensPayResultUntilPaid() throws Exception {
        // Before the test focuses a row, the page shows the first product: price 99 and 2 detail
        // images.
        RecyclerView list = openShop();
        RecyclerView details = mainWindow.findViewById(R.id.rv_detail_images);
        assertEquals("¥99  支付", text(R.id.tv_pay_price));
        assertEquals(2, details.getAdapter().getItemCount());

        View row1 = list.findViewHolderForAdapterPosition(1).itemView;
        // Row 1 switches the page to the second product: price 39.9, original 59.9 and 3 detail
        // images.
        row1.requestFocus();
        assertEquals("¥39.9  支付", text(R.id.tv_pay_price));
        assertEquals("￥59.9", text(R.id.tvOriginalPrice));
        assertEquals(3, details.getAdapter().getItemCount());

        // D-pad routes of the page
        CustomRelativeLayout root = (CustomRelativeLayout) list.getParent();
        View btnPay = mainWindow.findViewById(R.id.btnPay);
        assertSame(btnPay, root.focusSearch(row1, View.FOCUS_RIGHT));
        assertSame(details, root.focusSearch(btnPay, View.FOCUS_UP));
        assertSame(btnPay, root.focusSearch(details, View.FOCUS_DOWN));
        assertSame(row1, root.focusSearch(btnPay, View.FOCUS_LEFT));
        // DOWN from a row returns that same row, so the search does not step to the next product.
        assertSame(row1, root.focusSearch(row1, View.FOCUS_DOWN));
        assertSame(menuRow("商城"), root.focusSearch(row1, View.FOCUS_LEFT));

        // The returned status view is kept, because the polling below watches its text.
        TextView status = buySecondProduct(list);
        String orderNo = SurveyDialog.orderNo;
        assertEquals("订单号：" + orderNo, text(R.id.tv_result_order_no));
        assertEquals("实付：¥39.9", text(R.id.tv_result_price));
        // The shop root is GONE while the pay-result page is up.
        assertEquals(View.GONE, root.getVisibility());

        // the page polls the order: paid once the test marks it so
        server.markOrderPaid(orderNo);
        // Each check idles 500 ms, so the page's scheduled order polls run between checks until
        // one of them sees the paid order.
        waitFor(() -> {
            idle(500);
            return "支付成功".equals(status.getText().toString());
        });

        // back to the shop: a paid order asks for no feedback
        ShadowDialog.reset();
        mainWindow.findViewById(R.id.tv_result_back).performClick();
        assertEquals(View.VISIBLE, root.getVisibility());
        // Focus comes back to row 1, the product that was bought.
        assertEquals(1, list.getChildAdapterPosition(mainWindow.getCurrentFocus()));
        assertFalse(mainWindow.findViewById(R.id.rv_drama_list).isShown());
        assertNull(ShadowDialog.getLatestDialog());

        // a row bound to a product without a main image keeps no cover of the product it showed before
        BaseRecyclerHolder holder = (BaseRecyclerHolder) list.findViewHolderForAdapterPosition(2);
        // A red ColorDrawable marks the old cover, so the check can tell whether binding replaced
        // it.
        ImageView cover = holder.getView(R.id.iv_cover);
        cover.setImageDrawable(new ColorDrawable(Color.RED));
        ShoppingProductListAdapter adapter = (ShoppingProductListAdapter) list.getAdapter();
        // The JSON gives only id and name, so the product has no main image.
        adapter.setData(Collections.singletonList(GsonUtil.parseJsonToBean("{\"id\":9,\"name\":\"无图\"}", MallProduct.class)));
        // Binding the existing holder by hand copies what recycling does to a row.
        adapter.onBindViewHolder(holder, 0);
        // Any drawable other than the seeded ColorDrawable passes, null included.
        assertFalse(cover.getDrawable() instanceof ColorDrawable);
    }
}
