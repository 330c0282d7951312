/*
 * Binds order records to list rows, each showing order number, creation time, status text and
 * colour, product image, name, count, unit and paid price, and an action button. convert fetches
 * the item through the bounds-checked getData. It then maps the integer status code to display
 * values with getStatusText, getStatusColor and getActionText. Click listeners are attached only
 * when a listener is set before a row binds, and they report the holder's current adapter
 * position. updateItem swaps one item in place and re-binds just that row.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerAdapter;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerHolder;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.OrderItem;
import com.lordalia.stvgamesdk.plugin.utils.DisplayHelper;
import com.lordalia.stvgamesdk.plugin.utils.GlideUtils;
import com.lordalia.stvgamesdk.plugin.utils.SelectorUtil;
import com.lordalia.stvgamesdk.plugin.widgets.PercentLinearLayout;
import com.lordalia.stvgamesdk.plugin.widgets.RoundedRectImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * 订单列表适配器
 */
public class OrderListAdapter extends BaseRecyclerAdapter<OrderItem> {

    private static final float FOCUS_SCALE = 1.02f;
    private static final float NORMAL_SCALE = 1.0f;
    private static final long FOCUS_ANIM_DURATION_MS = 160L;
    /**
     * Read inside convert, so a listener set after rows are bound reaches them only when those
     * rows bind again.
     */
    private OnOrderItemClickListener onOrderItemClickListener;
    private SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public interface OnOrderItemClickListener {
        void onOrderItemClick(OrderItem orderItem, int position);

        void onOrderActionClick(OrderItem orderItem, int position);

        void onOrderDetailClick(OrderItem orderItem, int position);
    }

    public OrderListAdapter(Context context) {
        super(context, R.layout.item_order);
        // Stable ids come from getItemId, which hashes the order number, so each id follows its
        // order and not the row it is in.
        setHasStableIds(true);
    }

    public void setOnOrderItemClickListener(OnOrderItemClickListener listener) {
        this.onOrderItemClickListener = listener;
    }

    /**
     * A position outside 0..size-1 is ignored without error. Otherwise the item is replaced and
     * only that row is re-bound through convert.
     */
    public void updateItem(int position, OrderItem newOrderItem) {
        if (position >= 0 && position < items.size()) {
            items.set(position, newOrderItem);
            notifyItemChanged(position);
        }
    }

    /**
     * 获取指定位置的数据项
     *
     * @param position 位置
     * @return 对应位置的数据项，如果位置无效则返回null
     */
    @Override
    public OrderItem getData(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent gives the row its layout params, while attachToRoot false leaves
        // attaching to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new BaseRecyclerHolder(itemView);
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, int position) {
        final OrderItem item = getData(position);
        // An out-of-range position returns before any view is touched, so a recycled holder keeps
        // whatever it showed last.
        if (item == null) return;

        // 绑定数据到视图
        PercentLinearLayout rootView = holder.getView(R.id.video_item_root);
        // Falls back to the row's root view when the layout has no view with this id; the cast
        // expects that root to be a PercentLinearLayout.
        if (rootView == null) {
            rootView = (PercentLinearLayout) holder.itemView;
        }
        // A new StateListDrawable is built on every bind, so each row gets its own background
        // instance.
        rootView.setBackgroundDrawable(getSelector(context));

        TextView tvOrderNo = holder.getView(R.id.tv_order_no);
        TextView tvCreateTime = holder.getView(R.id.tv_create_time);
        TextView tvOrderStatus = holder.getView(R.id.tv_order_status);

        String orderNo = item.getOrderNo();
        // Null and empty order numbers both show the dash placeholder.
        if (!TextUtils.isEmpty(orderNo)) {
            tvOrderNo.setText("订单号：" + orderNo);
        } else {
            tvOrderNo.setText("订单号：--");
        }

        String createTime = item.getCreateTime();
        if (!TextUtils.isEmpty(createTime)) {
            tvCreateTime.setText(createTime);
        } else {
            tvCreateTime.setText("");
        }
        // Status and colour come from the same code: status 2 shows 待收货 in #FED731, while an
        // unknown code such as 7 shows 未知状态 in #999999.
        tvOrderStatus.setText(getStatusText(item.getOrderStatus()));
        tvOrderStatus.setTextColor(getStatusColor(item.getOrderStatus()));

        RoundedRectImageView ivProductImage = holder.getView(R.id.iv_product_image);
        ivProductImage.setCornerRadiusDesignPx(12);
        TextView tvProductName = holder.getView(R.id.tv_product_name);
        TextView tvBuyCount = holder.getView(R.id.tv_buy_count);
        TextView tvUnitPrice = holder.getView(R.id.tv_unit_price);
        TextView tvPayPrice = holder.getView(R.id.tv_pay_price);

        tvProductName.setText(item.getProductName());
        tvBuyCount.setText("数量：" + item.getBuyCount() + "件");
        // Formats with two decimals in the default locale, so 19.5 shows as 19.50, or as 19,50
        // where the locale uses a comma separator.
        tvUnitPrice.setText("单价：¥" + String.format(Locale.getDefault(), "%.2f", item.getOrderPrice()));
        tvPayPrice.setText("实付：¥" + String.format(Locale.getDefault(), "%.2f", item.getPayPrice()));

        // GlideUtils shows the default icon when there is no image.
        GlideUtils.loadImage(context, item.getProductImage(), ivProductImage);
        TextView tvActionButton = holder.getView(R.id.tv_action_button);
        TextView tvDetailButton = holder.getView(R.id.tv_detail_button);
        // Status 1 with isConfirmAddr 0 gives 确认地址 and a visible button; status 1 with any other
        // value gives an empty label, which hides the button with GONE.
        String actionText = getActionText(item.getOrderStatus(), item.getIsConfirmAddr());
        if (TextUtils.isEmpty(actionText)) {
            tvActionButton.setVisibility(View.GONE);
        } else {
            tvActionButton.setVisibility(View.VISIBLE);
            tvActionButton.setText(actionText);
        }

        // The row container itself is made unfocusable, so key focus can only land on focusable
        // children of the layout.
        holder.itemView.setFocusable(false);

        // 设置点击监听器
        if (onOrderItemClickListener != null) {
            // 操作按钮点击
            tvActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition reflects inserts and removals made since binding, while
                    // the item passed on is the one captured at bind time. Clicks are dropped
                    // while the holder has no position, such as during removal.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onOrderItemClickListener.onOrderActionClick(item, adapterPosition);
                    }
                }
            });

            // 查看详情按钮点击
            tvDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onOrderItemClickListener.onOrderDetailClick(item, adapterPosition);
                    }
                }
            });
        }
    }

    /**
     * 获取订单状态对应的颜色
     *
     * @param orderStatus 订单状态
     * @return 对应的颜色值
     */
    private int getStatusColor(int orderStatus) {
        // Codes 0 and 1 share red, and 3, 4 and every unknown code share grey.
        switch (orderStatus) {
            case 0: // 待支付
                return Color.parseColor("#F05050");
            case 1: // 待发货
                return Color.parseColor("#F05050");
            case 2: // 待收货
                return Color.parseColor("#FED731");
            case 3: // 已完成
                return Color.parseColor("#999999");
            case 4: // 已取消
                return Color.parseColor("#999999");
            default:
                return Color.parseColor("#999999");
        }
    }

    /**
     * StateListDrawable uses the first state set that matches, so the empty catch-all set must
     * come last. Pressed, and focused without pressed, share the #473D36 fill; all other states
     * use #38393E. The corner radius is 12 design units scaled by DisplayHelper.
     */
    public static StateListDrawable getSelector(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        int radius = DisplayHelper.getInstance(context).getSizeByMinWidth(12);
        drawable.addState(new int[]{android.R.attr.state_pressed},
                SelectorUtil.getDrawable(radius, Color.parseColor("#473D36"), 0, Color.parseColor("#00000000")));
        drawable.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_focused},
                SelectorUtil.getDrawable(radius, Color.parseColor("#473D36"), 0, Color.parseColor("#00000000")));
        drawable.addState(new int[]{},
                SelectorUtil.getDrawable(radius, Color.parseColor("#38393E"), 0, Color.parseColor("#00000000")));
        return drawable;
    }

    /**
     * 获取操作按钮文本
     *
     * @param orderStatus 订单状态
     * @param isConfirmAddr 是否已确认地址
     * @return 按钮文本
     */
    private String getActionText(int orderStatus, int isConfirmAddr) {
        // Only status 2, and status 1 with an unconfirmed address, produce a label; every other
        // case returns an empty string, which convert treats as hiding the button.
        switch (orderStatus) {
            case 0: // 待支付
                return "";
            case 1: // 待发货
                if (isConfirmAddr == 0) {
                    return "确认地址";
                }
                return "";
            case 2: // 待收货
                return "确认收货";
            case 3: // 已完成
                return "";
            case 4: // 已取消
                return "";
            default:
                return "";
        }
    }

    /**
     * 获取订单状态文本
     *
     * @param orderStatus 订单状态
     * @return 状态文本
     */
    private String getStatusText(int orderStatus) {
        switch (orderStatus) {
            case 0:
                return "待支付";
            case 1:
                return "待发货";
            case 2:
                return "待收货";
            case 3:
                return "已完成";
            case 4:
                return "已取消";
            default:
                return "未知状态";
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the order number's hash widened to long, so ids stay in int range;
        // Objects.hashCode gives 0 for a null order number.
        return Objects.hashCode(getData(position).getOrderNo());
    }
}
