/*
 * Binds OrderListAdapter to a RecyclerView on a 1280x720 dp TV-qualified activity and checks each
 * row's texts, colours, image and action button, along with the click callbacks. bind parses a
 * JSON list into OrderItem beans with Gson and sets them as data. It then attaches the list as the
 * content view and idles the main looper so the rows are laid out and bound. Tests read views
 * through findViewHolderForAdapterPosition, which only finds rows that are bound at that moment.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Order rows bound by OrderListAdapter in a RecyclerView. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-television")
public class OrderListAdapterTest {
    /**
     * Only action and detail clicks are recorded, as "kind orderNo position". Item clicks are
     * ignored.
     */
    private final List<String> clicks = new ArrayList<>();

    private RecyclerView bind(String json) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        OrderListAdapter adapter = new OrderListAdapter(activity);
        adapter.setOnOrderItemClickListener(new OrderListAdapter.OnOrderItemClickListener() {
            @Override
            public void onOrderItemClick(OrderItem orderItem, int position) {
            }

            @Override
            public void onOrderActionClick(OrderItem orderItem, int position) {
                clicks.add("action " + orderItem.getOrderNo() + " " + position);
            }

            @Override
            public void onOrderDetailClick(OrderItem orderItem, int position) {
                clicks.add("detail " + orderItem.getOrderNo() + " " + position);
            }
        });
        // Gson's fromJson on a string reads leniently, which accepts the unquoted names and single
        // quotes used here. Fields that are left out keep their defaults.
        adapter.setData(new Gson().<List<OrderItem>>fromJson(json, new TypeToken<List<OrderItem>>() { }.getType()));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Layout runs on the main looper, so no view holder exists until this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static TextView text(RecyclerView list, int row, int id) {
        // A row without a bound holder throws a NullPointerException here and fails the test.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    @Test
    public void rowsShowOrderTextsStatusImageAndClicks() {
        RecyclerView list = bind("[{orderNo:'A1',createTime:'2026-01-02 10:00:00',orderStatus:0,productName:'遥控器',buyCount:2,"
                + "orderPrice:12.5,payPrice:25,productImage:''},"
                + "{orderNo:'',orderStatus:2,productName:'手柄',buyCount:1,orderPrice:99,payPrice:89.9,productImage:'http://127.0.0.1:1/x.png'}]");
        assertEquals("订单号：A1", text(list, 0, R.id.tv_order_no).getText().toString());
        assertEquals("2026-01-02 10:00:00", text(list, 0, R.id.tv_create_time).getText().toString());
        assertEquals("待支付", text(list, 0, R.id.tv_order_status).getText().toString());
        assertEquals(Color.parseColor("#F05050"), text(list, 0, R.id.tv_order_status).getCurrentTextColor());
        assertEquals("数量：2件", text(list, 0, R.id.tv_buy_count).getText().toString());
        // Prices show two decimals: 12.5 becomes ¥12.50 and 25 becomes ¥25.00.
        assertEquals("单价：¥12.50", text(list, 0, R.id.tv_unit_price).getText().toString());
        assertEquals("实付：¥25.00", text(list, 0, R.id.tv_pay_price).getText().toString());
        assertEquals(View.GONE, text(list, 0, R.id.tv_action_button).getVisibility());
        ImageView image = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_product_image);
        // An empty productImage falls back to the ic_default_icon drawable.
        assertEquals(R.drawable.ic_default_icon, shadowOf(image.getDrawable()).getCreatedFromResId());

        // An empty orderNo is shown as "--".
        assertEquals("订单号：--", text(list, 1, R.id.tv_order_no).getText().toString());
        assertEquals("待收货", text(list, 1, R.id.tv_order_status).getText().toString());
        assertEquals(Color.parseColor("#FED731"), text(list, 1, R.id.tv_order_status).getCurrentTextColor());
        assertEquals("确认收货", text(list, 1, R.id.tv_action_button).getText().toString());
        text(list, 1, R.id.tv_action_button).performClick();
        text(list, 0, R.id.tv_detail_button).performClick();
        // The action click comes from row 1, whose orderNo is empty, hence the two spaces. The
        // detail click comes from row 0.
        assertEquals("[action  1, detail A1 0]", clicks.toString());
    }

    @Test
    public void actionButtonFollowsStatusAndAddressConfirmation() {
        // For status 1, isConfirmAddr decides the action: 0 shows the address button and 1 hides
        // it.
        RecyclerView list = bind("[{orderStatus:1,isConfirmAddr:0},{orderStatus:1,isConfirmAddr:1},{orderStatus:3}]");
        assertEquals("确认地址", text(list, 0, R.id.tv_action_button).getText().toString());
        assertEquals(View.VISIBLE, text(list, 0, R.id.tv_action_button).getVisibility());
        assertEquals(View.GONE, text(list, 1, R.id.tv_action_button).getVisibility());
        assertEquals("已完成", text(list, 2, R.id.tv_order_status).getText().toString());
        assertEquals(View.GONE, text(list, 2, R.id.tv_action_button).getVisibility());
        // Status 3 is shown in grey and has no action button.
        assertEquals(Color.parseColor("#999999"), text(list, 2, R.id.tv_order_status).getCurrentTextColor());
    }
}
