/*
 * Shows one mall order's number, price and paid state. While the page is showing an unpaid order,
 * it asks ShoppingViewModel to poll the order's status, and it accepts updates from the live data
 * only when the order number matches. Every way of leaving goes through leave: the back button,
 * the left key, hiding, or the view detaching. leave stops polling and, if the order is still
 * unpaid, offers a payment feedback dialog. setOrderInfo and setBackPage are expected to be called
 * before the page is shown.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.core.BaseFragment;
import com.lordalia.stvgamesdk.plugin.framework.livedata.Observer;
import com.lordalia.stvgamesdk.plugin.framework.viewmodel.ViewModelProvider;
import com.lordalia.stvgamesdk.plugin.module.box.PaymentFeedbackDialogManager;
import com.lordalia.stvgamesdk.plugin.module.box.SurveyDialog;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallOrderInfo;
import com.lordalia.stvgamesdk.plugin.utils.MoneyFormat;
import com.lordalia.stvgamesdk.plugin.widgets.CustomRelativeLayout;
import com.lordalia.stvgamesdk.plugin.widgets.base.OnFocusSearchListener;

/**
 * 支付结果页：显示订单并轮询其状态；未支付离开时弹出支付反馈
 */
public class ShopPayResultFragment extends BaseFragment {

    private MallOrderInfo orderInfo;
    private ShoppingViewModel shoppingViewModel;
    private TextView tvOrderNo, tvPrice, tvStatus, tvBack;
    private BaseFragment backPage; // 打开本页的商城页，离开时恢复显示
    /**
     * True from onShow until the first leave, so the several exit paths stop polling and offer
     * feedback only once per showing.
     */
    private boolean showing;

    public void setBackPage(BaseFragment backPage) {
        this.backPage = backPage;
    }

    public void setOrderInfo(MallOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        // Also publishes the order number through SurveyDialog's static field. A null orderInfo
        // throws here.
        SurveyDialog.orderNo = orderInfo.getOrderNo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_pay_result, container, false);
        tvOrderNo = view.findViewById(R.id.tv_result_order_no);
        tvPrice = view.findViewById(R.id.tv_result_price);
        tvStatus = view.findViewById(R.id.tv_result_status);
        tvBack = view.findViewById(R.id.tv_result_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToShopping(null);
            }
        });
        ((CustomRelativeLayout) view.findViewById(R.id.root_view)).setOnFocusSearchListener(new OnFocusSearchListener() {
            @Override
            public View focusSearch(View focused, int direction) {
                // 左键离开本页回到侧边栏，商城页恢复显示
                if (direction == View.FOCUS_LEFT && getOnNextFocusViewListener() != null) {
                    // The neighbour view comes from the listener set by the page's container. The
                    // mall page is shown with that neighbour as the focus target before this page
                    // hides.
                    View next = getOnNextFocusViewListener().nextFocusView();
                    backToShopping(next);
                    return next;
                }
                // 其他方向留在本页：焦点若落到侧边栏，本页会盖在别的页面上
                return focused;
            }
        });
        // 主窗口关闭时本页随之移除，也算离开
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching also fires when this page's own view is removed for any reason; the
                // showing guard in leave absorbs repeats.
                leave();
            }
        });
        // ViewModelProvider caches one instance per fragment, so the model that polls is the same
        // one observed here.
        shoppingViewModel = new ViewModelProvider(this).get(ShoppingViewModel.class);
        shoppingViewModel.mallOrderInfoLiveData().observe(this, new Observer<MallOrderInfo>() {
            @Override
            public void onChanged(MallOrderInfo info) {
                // Ignores results for other orders and anything that arrives before setOrderInfo;
                // a match replaces the whole order object before rebinding.
                if (orderInfo != null && info.getOrderNo() != null && info.getOrderNo().equals(orderInfo.getOrderNo())) {
                    orderInfo = info;
                    bindOrder();
                }
            }
        });
        return view;
    }

    private void bindOrder() {
        // tvOrderNo is null until onCreateView runs, so this also skips binding before the views
        // exist.
        if (orderInfo == null || tvOrderNo == null) {
            return;
        }
        tvOrderNo.setText(mContext.getString(R.string.shop_order_no, orderInfo.getOrderNo()));
        tvPrice.setText(mContext.getString(R.string.shop_order_price, MoneyFormat.formatMoney(orderInfo.getPayPrice())));
        // Only status 0 shows as unpaid; every other status shows as paid.
        tvStatus.setText(isUnpaid() ? R.string.shop_order_unpaid : R.string.shop_order_paid);
    }

    private boolean isUnpaid() {
        return orderInfo != null && orderInfo.getOrderStatus() == 0;
    }

    @Override
    public void onShow() {
        super.onShow();
        showing = true;
        bindOrder();
        // checkOrder cancels any earlier poll before starting. A paid order is never polled.
        if (isUnpaid()) {
            shoppingViewModel.checkOrder(orderInfo.getOrderNo());
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        leave();
    }

    /**
     * 焦点先交给 focus（null 为商城页），再隐藏本页：隐藏持有焦点的页会让焦点落到窗口的第一个条目
     */
    private void backToShopping(View focus) {
        if (backPage != null) {
            getFragmentLayoutManager().beginTransaction().show(backPage, focus == null).commit();
        }
        if (focus != null) {
            focus.requestFocus();
        }
        getFragmentLayoutManager().beginTransaction().hide(this).commit();
    }

    private void leave() {
        // Makes leave run once per showing: onHide and detach after the first call do nothing
        // until onShow sets showing again.
        if (!showing) {
            return;
        }
        showing = false;
        // Stops further queries and makes any response still in flight be discarded.
        shoppingViewModel.stopCheckOrder();
        // 订单仍未支付：支付反馈（30天内最多一次）
        if (isUnpaid()) {
            // Judged on the latest known status, which polling may already have changed to paid.
            PaymentFeedbackDialogManager.getInstance(mContext).showIfAllowed(mContext);
        }
    }

    @Override
    public View getFirstFocusView() {
        // The back button receives focus when this page is entered.
        return tvBack;
    }
}
