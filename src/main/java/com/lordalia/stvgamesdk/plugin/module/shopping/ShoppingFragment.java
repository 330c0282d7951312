/*
 * Shows a product list beside a detail-image panel and a pay button, and starts orders from it.
 * initView runs in order: it sets up the pay-result fragment and statistics manager, then
 * initProducts observes the view model and requests products, then the two lists and the pay
 * controls are built. Focusing a product refreshes the price and detail images. Each impression
 * reports statistics and tracks currentProductId, so switching products or hiding the fragment
 * reports an exit. Pressing pay creates an order for the selected product, and arriving order info
 * swaps in the pay-result fragment. A custom focus search routes D-pad moves between the list,
 * images and pay button.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.UCUserInfo;
import com.lordalia.stvgamesdk.plugin.core.BaseFragment;
import com.lordalia.stvgamesdk.plugin.framework.fragment.YTSFragmentTransaction;
import com.lordalia.stvgamesdk.plugin.framework.livedata.Observer;
import com.lordalia.stvgamesdk.plugin.framework.viewmodel.ViewModelProvider;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallOrderInfo;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallProduct;
import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;
import com.lordalia.stvgamesdk.plugin.utils.DisplayHelper;
import com.lordalia.stvgamesdk.plugin.utils.InfoChange;
import com.lordalia.stvgamesdk.plugin.utils.MoneyFormat;
import com.lordalia.stvgamesdk.plugin.utils.SelectorUtil;
import com.lordalia.stvgamesdk.plugin.widgets.CustomRelativeLayout;
import com.lordalia.stvgamesdk.plugin.widgets.PercentRelativeLayout;
import com.lordalia.stvgamesdk.plugin.widgets.base.OnFocusSearchListener;

import java.util.ArrayList;
import java.util.List;

public class ShoppingFragment extends BaseFragment implements InfoChange {

    private static final String TAG = "ShoppingFragment";

    private RecyclerView rv_product_list;
    private ShoppingProductListAdapter productListAdapter;

    /**
     * Refilled in place by the product observer. getCurrentSelectedProduct indexes it with the
     * adapter's selected position, so both must stay in the same order.
     */
    private final List<MallProduct> products = new ArrayList<>(); // 商品列表数据源
    private RecyclerView rv_detail_images; // 详情图片列表
    private PercentRelativeLayout rl_image_box;
    private ShoppingDetailImageAdapter detailImageAdapter;

    private TextView tv_pay_price;
    private TextView tvOriginalPrice;
    private PercentRelativeLayout btnPay;
    private CustomRelativeLayout root_view;
    private ShoppingViewModel shoppingViewModel;
    private ShopPayResultFragment shopPayResultFragment;
    private ShoppingStatisticsManager statisticsManager;
    /**
     * Zero means no product page is entered. Each impression sets it, and it decides which product
     * an exit is reported for on switching or hiding.
     */
    private long currentProductId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // 初始化支付结果Fragment和统计管理器
        shopPayResultFragment = new ShopPayResultFragment();
        // The result page gets the same next-focus listener and this fragment as its back page, so
        // it can hand focus and navigation back.
        shopPayResultFragment.setOnNextFocusViewListener(getOnNextFocusViewListener());
        shopPayResultFragment.setBackPage(this);
        statisticsManager = ShoppingStatisticsManager.getInstance(mContext);

        // 初始化商品数据
        initProducts();

        // 初始化购物列表
        initShoppingList(view);

        // 初始化详情图列表
        initDetailImageList(view);

        // 初始化支付相关控件
        tv_pay_price = (TextView) view.findViewById(R.id.tv_pay_price);
        tvOriginalPrice = (TextView) view.findViewById(R.id.tvOriginalPrice);
        // OR-ing the strike-through flag keeps every other paint flag already set on the text.
        tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        btnPay = (PercentRelativeLayout) view.findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when there are no products, so a press before the list loads does nothing.
                MallProduct product = getCurrentSelectedProduct();
                if (product == null) {
                    return;
                }
                // 点击购买，上报「立即购买」点击事件
                statisticsManager.recordProductBuyNow(product.getId(), product.getName(), Math.round(product.getPrice() * 100));
                shoppingViewModel.mallCreateOrder(product);
            }
        });
        btnPay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The price texts mirror the button's focus through the selected state, so their
                // styling can follow it.
                tv_pay_price.setSelected(hasFocus);
                tvOriginalPrice.setSelected(hasFocus);
            }
        });
        root_view = view.findViewById(R.id.root_view);
        root_view.setOnFocusSearchListener(new OnFocusSearchListener() {
            @Override
            public View focusSearch(View focused, int direction) {
                // Left from a product row leaves the page to the view from the next-focus
                // listener. Left from the pay button or the detail list returns to the selected
                // product row.
                if (direction == View.FOCUS_LEFT) {
                    if (focused.getId() == R.id.product_item_root) {
                        if (getOnNextFocusViewListener() != null) {
                            return getOnNextFocusViewListener().nextFocusView();
                        }
                    } else if (focused.getId() == R.id.btnPay) {
                        return getFirstFocusView();
                    } else {
                        // Compared by identity rather than by id, unlike the other branches.
                        if (focused == rv_detail_images) {
                            return getFirstFocusView();
                        }
                    }
                } else if (direction == View.FOCUS_DOWN) {
                    // Down from the detail images goes to pay; down from any other view returns
                    // the focused view itself, so focus stays where it is.
                    if (focused.getId() == R.id.rv_detail_images) {
                        return btnPay;
                    } else {
                        return focused;
                    }
                } else if (direction == View.FOCUS_RIGHT) {
                    if (focused.getId() == R.id.product_item_root) {
                        return btnPay;
                    }
                } else if (direction == View.FOCUS_UP) {
                    // Up from pay returns to the detail list, and up on the detail list keeps
                    // focus there.
                    if (focused.getId() == R.id.btnPay) {
                        return rv_detail_images;
                    } else if (focused == rv_detail_images) {
                        return focused;
                    }
                }
                return null;
            }
        });

    }

    /**
     * The result fragment is added once and only shown on later orders. This fragment is hidden in
     * the same transaction, so the swap commits as one step.
     */
    private void showPayResult(MallOrderInfo mallOrderInfo) {
        shopPayResultFragment.setOrderInfo(mallOrderInfo);
        YTSFragmentTransaction transaction = getFragmentLayoutManager().beginTransaction();
        if (shopPayResultFragment.isAdded()) {
            transaction.show(shopPayResultFragment, true);
        } else {
            transaction.add(getFragmentLayoutManager().getRoot(), shopPayResultFragment, true);
        }
        transaction.hide(this);
        transaction.commit();

    }

    /**
     * 初始化购物列表
     */
    private void initShoppingList(View view) {
        rv_product_list = view.findViewById(R.id.rv_product_list);

        final LinearLayoutManager layout = new LinearLayoutManager(mContext);
        rv_product_list.setLayoutManager(layout);
        // 选中时 notifyItemChanged 不换 ViewHolder，焦点不会二次触发曝光
        rv_product_list.setItemAnimator(null);
        // 设置ItemDecoration
        final int marginTop = DisplayHelper.getInstance(mContext).getSizeByMinWidth(30);
        final int marginBorder = DisplayHelper.getInstance(mContext).getSizeByMinWidth(30);
        rv_product_list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Views without an adapter position, such as ones being removed, get no offsets.
                // Every other item, including the first, gets a top margin and equal side margins.
                int position = parent.getChildAdapterPosition(view);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                outRect.top = marginTop;
                outRect.left = marginBorder;
                outRect.right = marginBorder;
            }
        });

        productListAdapter = new ShoppingProductListAdapter(mContext);
        productListAdapter.setData(products);

        // 列表与详情图联动：焦点变化时刷新详情
        if (!products.isEmpty()) {
            // Only takes effect if products already holds data at this point; otherwise the
            // adapter keeps its own default selection.
            productListAdapter.setSelectedPosition(0);
        }
        productListAdapter.setOnProductFocusListener(new ShoppingProductListAdapter.OnProductFocusListener() {
            @Override
            public void onProductFocused(MallProduct product, int position) {
                refreshDetailImages(product);
            }
        });

        // 设置商品曝光监听，上报点击即曝光事件
        productListAdapter.setOnProductImpressionListener(new ShoppingProductListAdapter.OnProductImpressionListener() {
            @Override
            public void onProductImpression(MallProduct product, int position) {
                // 上报【被点击即曝光】
                statisticsManager.recordProductImpression(product.getId(), product.getName(), Math.round(product.getPrice() * 100));

                // 上报【进入页】：先处理旧商品（如果切换了商品）
                if (currentProductId > 0 && currentProductId != product.getId()) {
                    statisticsManager.exitDetailPage(currentProductId);
                }
                currentProductId = product.getId();
                statisticsManager.enterDetailPage(product.getId(), product.getName(), Math.round(product.getPrice() * 100));
            }
        });

        rv_product_list.setAdapter(productListAdapter);

    }

    /**
     * 初始化详情图列表
     */
    private void initDetailImageList(View view) {
        rl_image_box = view.findViewById(R.id.rl_image_box);
        rl_image_box.setBackgroundDrawable(getSelector(mContext));
        rv_detail_images = view.findViewById(R.id.rv_detail_images);

        if (rv_detail_images == null) {
            // 布局中缺少详情图列表时，直接返回避免空指针
            return;
        }

        LinearLayoutManager detailLayout = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_detail_images.setLayoutManager(detailLayout);
        rv_detail_images.setItemAnimator(null);

        detailImageAdapter = new ShoppingDetailImageAdapter(mContext);
        rv_detail_images.setAdapter(detailImageAdapter);

        rv_detail_images.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                rl_image_box.setSelected(hasFocus);
            }
        });

    }

    /**
     * 根据当前商品刷新价格和详情图列表
     */
    private void refreshDetailImages(MallProduct product) {
        // Without the detail list, the price texts are not updated either.
        if (detailImageAdapter == null) {
            return;
        }
        tv_pay_price.setText("¥" + MoneyFormat.formatMoney(product.getPrice()) + "  支付");
        // An original price of 0 hides the struck-through text, though its text is still set
        // below.
        if (product.getOriginalPrice() == 0) {
            tvOriginalPrice.setVisibility(View.GONE);
        } else {
            tvOriginalPrice.setVisibility(View.VISIBLE);
        }
        tvOriginalPrice.setText("￥" + MoneyFormat.formatMoney(product.getOriginalPrice()));
        List<String> result = new ArrayList<>();
        // Detail images win; otherwise the main image is shown alone. With neither, an empty list
        // clears the panel.
        if (product != null && product.getDetailImages() != null && !product.getDetailImages().isEmpty()) {
            result.addAll(product.getDetailImages());
        } else if (product != null && !TextUtils.isEmpty(product.getMainImage())) {
            result.add(product.getMainImage());
        }
        detailImageAdapter.setData(result);
        // 详情列表滚动回顶部
        if (rv_detail_images != null) {
            rv_detail_images.scrollToPosition(0);
        }
    }

    /**
     * 监听商品列表和订单信息，并请求商品列表
     */
    private void initProducts() {
        shoppingViewModel = new ViewModelProvider(this).get(ShoppingViewModel.class);
        // The callback uses productListAdapter, tv_pay_price and the detail views, which initView
        // assigns only after initProducts returns, so it needs updates to arrive after initView
        // completes.
        shoppingViewModel.productListLiveData().observe(this, new Observer<List<MallProduct>>() {
            @Override
            public void onChanged(List<MallProduct> mallProducts) {
                // The list is replaced wholesale and the first product's details are shown, but
                // the adapter's selected position is not reset here.
                products.clear();
                products.addAll(mallProducts);
                productListAdapter.notifyDataSetChanged();
                if (!products.isEmpty()) {
                    // 默认展示第一个商品的详情
                    refreshDetailImages(products.get(0));
                }
            }
        });
        // The request is sent only after the product observer is registered.
        shoppingViewModel.productList();

        shoppingViewModel.mallOrderInfoLiveData().observe(this, new Observer<MallOrderInfo>() {
            @Override
            public void onChanged(MallOrderInfo mallOrderInfo) {
                // A null order info is ignored, so only a real order opens the result page.
                if (mallOrderInfo != null) {
                    showPayResult(mallOrderInfo);
                }
            }
        });

    }

    /**
     * 获取当前选中的商品
     */
    private MallProduct getCurrentSelectedProduct() {
        if (!products.isEmpty() && productListAdapter != null) {
            int position = productListAdapter.getSelectedPosition();
            // With no selection, the first product is used.
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            if (position >= 0 && position < products.size()) {
                return products.get(position);
            }
        }
        return null;
    }

    /**
     * Fragment显示时调用
     */
    @Override
    public void onShow() {
        super.onShow();
        btnPay.setClickable(true);
        btnPay.setFocusable(true);
        // The button takes focus in touch mode only when DensityUtil reports a TV-style device.
        if (DensityUtil.isTvOption(mContext)) {
            btnPay.setFocusableInTouchMode(true);
        } else {
            btnPay.setFocusableInTouchMode(false);
        }
    }

    /**
     * Fragment隐藏时调用
     */
    @Override
    public void onHide() {
        super.onHide();

        // 退出详情页，上报统计
        if (currentProductId > 0) {
            statisticsManager.exitDetailPage(currentProductId);
        }

        shoppingViewModel.stopCheckOrder();
    }

    /**
     * Fragment销毁时调用
     */
    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public View getFirstFocusView() {
        // 返回当前选中的商品列表项作为默认焦点
        if (rv_product_list != null && productListAdapter != null) {
            int selected = productListAdapter.getSelectedPosition();
            if (selected == RecyclerView.NO_POSITION && productListAdapter.getItemCount() > 0) {
                selected = 0;
            }
            // scrollToPosition takes effect on the next layout pass, so the row's view may not
            // exist yet. In that case the RecyclerView itself is returned as the focus target.
            if (selected != RecyclerView.NO_POSITION) {
                rv_product_list.scrollToPosition(selected);
                RecyclerView.LayoutManager lm = rv_product_list.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    View target = ((LinearLayoutManager) lm).findViewByPosition(selected);
                    if (target != null) {
                        return target;
                    }
                }
            }
            return rv_product_list;
        }
        return root_view;
    }

    /**
     * 获取详情图区域背景选择器
     *
     * @param context 上下文
     * @return 详情图区域背景选择器
     */
    private static StateListDrawable getSelector(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        int radius = DisplayHelper.getInstance(context).getSizeByMinWidth(8);

        // 选中状态
        drawable.addState(new int[]{
                        android.R.attr.state_selected
                },
                SelectorUtil.getDrawable(radius, Color.parseColor("#38393E"), 3, Color.parseColor("#FFE600")));

        drawable.addState(new int[]{},
                SelectorUtil.getDrawable(radius, Color.parseColor("#38393E"), 3, Color.parseColor("#00000000")));

        return drawable;
    }

    @Override
    public boolean requestTargetFocus() {
        // Returns true whether or not requestFocus succeeded.
        getFirstFocusView().requestFocus();
        return true;
    }

    @Override
    public void onChanged(UCUserInfo data) {

    }
}
