/*
 * Binds MallProduct items into a recycler list of product cards and keeps one selected row that
 * follows focus and clicks. convert fills each card's title, price and cover, gives it a stateful
 * rounded background, and marks it selected when its position equals selectedPosition. The focus
 * and click handlers read the holder's current adapter position and move the selection through
 * setSelectedPosition, which rebinds the old and new rows. They then call the optional listeners:
 * the impression listener on every focus gain, and the focus listener only when the selection
 * actually moved. The listeners are read when events fire, so they can be set at any time.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerAdapter;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerHolder;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallProduct;
import com.lordalia.stvgamesdk.plugin.utils.DisplayHelper;
import com.lordalia.stvgamesdk.plugin.utils.MoneyFormat;
import com.lordalia.stvgamesdk.plugin.utils.SelectorUtil;
import com.lordalia.stvgamesdk.plugin.widgets.PercentLinearLayout;
import com.lordalia.stvgamesdk.plugin.widgets.RoundedRectImageView;

import java.util.Locale;

/**
 * 商城商品列表适配器
 * 使用 BaseRecyclerAdapter 实现
 */
public class ShoppingProductListAdapter extends BaseRecyclerAdapter<MallProduct> {
    
    /**
     * Cover corner radius in design pixel units, handed to setCornerRadiusDesignPx without scaling
     * here, while the border width below is scaled through DisplayHelper.
     */
    private static final int DEFAULT_COVER_RADIUS_DESIGN_PX = 8;
    
    private OnProductFocusListener onProductFocusListener;
    private OnProductImpressionListener onProductImpressionListener;
    /**
     * Index of the highlighted row, or -1 while nothing has been selected; only
     * setSelectedPosition changes it.
     */
    private int selectedPosition = -1;
    
    public ShoppingProductListAdapter(Context context) {
        super(context, R.layout.item_shopping_product);
    }
    
    public void setOnProductFocusListener(OnProductFocusListener listener) {
        this.onProductFocusListener = listener;
    }
    
    public void setOnProductImpressionListener(OnProductImpressionListener listener) {
        this.onProductImpressionListener = listener;
    }
    
    /**
     * Moves the highlight and rebinds both the previous and the new row so each redraws its
     * selected state. Out-of-range indexes and the current index are ignored, so setting 5 twice
     * notifies only once. Example: going from 2 to 5 calls notifyItemChanged(2) and then
     * notifyItemChanged(5).
     */
    public void setSelectedPosition(int position) {
        if (position >= 0 && position < getItemCount() && position != selectedPosition) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            
            // Skipped on the first selection, when there is no earlier row to clear.
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(selectedPosition);
        }
    }
    
    public int getSelectedPosition() {
        return selectedPosition;
    }
    
    @Override
    public void convert(BaseRecyclerHolder holder, int position) {
        MallProduct product = getData(position);
        // Rows whose data item is null are left unbound.
        if (product == null) {
            return;
        }
        
        PercentLinearLayout container = (PercentLinearLayout) holder.getView(R.id.product_item_root);
        RoundedRectImageView imgCover = (RoundedRectImageView) holder.getView(R.id.iv_cover);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
        // 设置背景选择器
        container.setBackgroundDrawable(getSelector(context));

        imgCover.setCornerRadiusDesignPx(DEFAULT_COVER_RADIUS_DESIGN_PX);
        imgCover.setBorderWidthPx(DisplayHelper.getInstance(context).getSizeByMinWidth(4));
        
        // 绑定名称
        String name = !TextUtils.isEmpty(product.getName()) ? product.getName() : product.getTitle();
        // Shows the product name, or the title when the name is null or empty.
        tvTitle.setText(name);
        
        tvPrice.setText("¥"+ MoneyFormat.formatMoney(product.getPrice()));

        
        // 加载封面图
        if (!TextUtils.isEmpty(product.getMainImage())) {
            Glide.with(context)
                    .load(product.getMainImage())
                    .into(imgCover);
        } else {
            // Cancels any Glide request still attached to this recycled view, so a late image from
            // an earlier product cannot replace the default icon.
            Glide.clear(imgCover);
            imgCover.setImageResource(R.drawable.ic_default_icon);
        }
        
        // 根据选中状态设置 UI
        boolean isSelected = (position == selectedPosition);
        // The flag goes on both the container, whose background is the state selector, and the
        // item view itself.
        container.setSelected(isSelected);
        holder.itemView.setSelected(isSelected);
        
        // 设置焦点监听
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The position is read when focus arrives rather than captured at bind time,
                    // because rows can move after binding; -1 means the holder no longer has an
                    // adapter position.
                    int currentPosition = holder.getAdapterPosition();
                    // -1 表示无有效位置
                    if (currentPosition == -1) {
                        return;
                    }
                    
                    // Compared before setSelectedPosition runs, because that call makes the two
                    // values equal.
                    boolean positionChanged = (currentPosition != selectedPosition);
                    setSelectedPosition(currentPosition);
                    
                    // 记录商品展示
                    if (onProductImpressionListener != null) {
                        // Impressions are reported on every focus gain, including when focus
                        // returns to the row that is already selected.
                        MallProduct currentProduct = getData(currentPosition);
                        if (currentProduct != null) {
                            onProductImpressionListener.onProductImpression(currentProduct, currentPosition);
                        }
                    }
                    
                    // The focus callback fires only when the highlight moved to a different row.
                    if (!positionChanged) {
                        return;
                    }
                    
                    if (onProductFocusListener == null) {
                        return;
                    }
                    
                    MallProduct currentProduct = getData(currentPosition);
                    if (currentProduct != null) {
                        onProductFocusListener.onProductFocused(currentProduct, currentPosition);
                    }
                }
            }
        });
        
        // 设置点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click selects the row the same way focus does, but records no impression.
                int currentPosition = holder.getAdapterPosition();
                // -1 表示无有效位置
                if (currentPosition == -1) {
                    return;
                }
                
                boolean positionChanged = (currentPosition != selectedPosition);
                setSelectedPosition(currentPosition);
                
                if (!positionChanged) {
                    return;
                }
                
                if (onProductFocusListener == null) {
                    return;
                }
                
                MallProduct currentProduct = getData(currentPosition);
                if (currentProduct != null) {
                    onProductFocusListener.onProductFocused(currentProduct, currentPosition);
                }
            }
        });
    }
    
    private static String formatPrice(double price) {
        long truncatedPrice = (long) price;
        if (price == truncatedPrice) {
            return String.valueOf(truncatedPrice);
        }
        return String.format(Locale.US, "%.1f", price);
    }


    /**
     * Builds a fresh background for each bind. StateListDrawable uses the first entry whose state
     * set matches, so the order matters: pressed comes first, then selected with focus, selected
     * without focus, and focused. The empty set matches every state and must stay last. The
     * entries share radius and fill and differ only in their last color argument.
     */
    private static StateListDrawable getSelector(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Corner radius is scaled from design units through getSizeByMinWidth.
        int radius = DisplayHelper.getInstance(context).getSizeByMinWidth(8);
        int selectColor = Color.parseColor("#FFE600");
        int fillColor = Color.parseColor("#38393E");
        int defaultStrokeColor = Color.TRANSPARENT;

        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                SelectorUtil.getDrawable(radius, fillColor, 3, selectColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_focused},
                SelectorUtil.getDrawable(radius, fillColor, 3, selectColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected, -android.R.attr.state_focused},
                SelectorUtil.getDrawable(radius, fillColor, 3, Color.parseColor("#615B3C")));
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_focused},
                SelectorUtil.getDrawable(radius, fillColor, 3, selectColor));
        stateListDrawable.addState(new int[]{},
                SelectorUtil.getDrawable(radius, fillColor, 3, defaultStrokeColor));

        return stateListDrawable;
    }

    /**
     * Called after the selection moves to a different row through focus or a click.
     */
    public interface OnProductFocusListener {
        void onProductFocused(MallProduct product, int position);
    }
    
    /**
     * Called each time a row gains focus.
     */
    public interface OnProductImpressionListener {
        void onProductImpression(MallProduct product, int position);
    }
}
