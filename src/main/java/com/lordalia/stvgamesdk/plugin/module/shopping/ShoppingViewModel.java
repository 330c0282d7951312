/*
 * Loads the mall product list, creates orders and polls one order's status. Results go out through
 * two lazily created live data objects that pages observe. Polling uses a single runnable
 * rescheduled on a main-looper handler every three seconds. checkingOrderNo is the shared state
 * that decides whether a scheduled run, or an arriving response, still belongs to the active poll.
 * Failed product and order requests are logged; a failed order creation also shows a toast.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import android.os.Handler;
import android.os.Looper;

import com.lordalia.stvgamesdk.plugin.core.BaseViewModel;
import com.lordalia.stvgamesdk.plugin.framework.livedata.MutableLiveData;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallOrderInfo;
import com.lordalia.stvgamesdk.plugin.module.shopping.bean.MallProduct;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.ToastUtil;

import java.util.List;

/**
 * 商城：商品列表、下单、订单状态轮询
 */
public class ShoppingViewModel extends BaseViewModel {
    private static final String TAG = "ShoppingViewModel";
    private static final long CHECK_ORDER_INTERVAL_MS = 3000;

    private MutableLiveData<List<MallProduct>> productListLiveData;
    private MutableLiveData<MallOrderInfo> mallOrderInfoLiveData;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String checkingOrderNo; // 正在轮询的订单，null 表示未轮询

    /**
     * Created on first access, so observers and posters always share one instance.
     */
    public MutableLiveData<List<MallProduct>> productListLiveData() {
        if (productListLiveData == null) {
            productListLiveData = new MutableLiveData<>();
        }
        return productListLiveData;
    }

    public MutableLiveData<MallOrderInfo> mallOrderInfoLiveData() {
        if (mallOrderInfoLiveData == null) {
            mallOrderInfoLiveData = new MutableLiveData<>();
        }
        return mallOrderInfoLiveData;
    }

    public void productList() {
        Api.getMallProductList(new JsonCallback<List<MallProduct>>() {
            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "获取商品列表失败: " + e.getMessage());
            }

            @Override
            public void onResponse(List<MallProduct> data) {
                // A null response is dropped, so observers keep the previous list.
                if (data != null) {
                    productListLiveData().postValue(data);
                }
            }
        });
    }

    public void mallCreateOrder(MallProduct product) {
        Api.mallCreateOrder(product.getId(), new JsonCallback<MallOrderInfo>() {
            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "下单失败: " + e.getMessage());
                ToastUtil.show(mContext, "下单失败，请稍后重试");
            }

            @Override
            public void onResponse(MallOrderInfo data) {
                if (data != null) {
                    // Pages observing this live data receive the new order, and the result page
                    // accepts it only when the order number matches its own.
                    mallOrderInfoLiveData().postValue(data);
                }
            }
        });
    }

    /**
     * 轮询订单状态，每次结果发到 mallOrderInfoLiveData，直到订单不再是待支付或 stopCheckOrder
     */
    public void checkOrder(String orderNo) {
        // Cancelling first guarantees that at most one order is polled. The first query runs after
        // one interval, not immediately.
        stopCheckOrder();
        checkingOrderNo = orderNo;
        handler.postDelayed(checkOrderRunnable, CHECK_ORDER_INTERVAL_MS);
    }

    public void stopCheckOrder() {
        checkingOrderNo = null;
        // Clearing the number also makes a response already in flight be ignored, since
        // removeCallbacks cannot cancel a request that has been sent.
        handler.removeCallbacks(checkOrderRunnable);
    }

    private final Runnable checkOrderRunnable = new Runnable() {
        @Override
        public void run() {
            // Captured so that the callbacks compare against the order this run queried, even if
            // checkingOrderNo changes meanwhile.
            final String orderNo = checkingOrderNo;
            if (orderNo == null) {
                return;
            }
            Api.queryMallOrder(orderNo, new JsonCallback<MallOrderInfo>() {
                @Override
                public void onError(Exception e) {
                    LOG.e(TAG, "查询订单失败: " + e.getMessage());
                    // Errors keep the poll going, but next reschedules only while the same order
                    // is still active.
                    next();
                }

                @Override
                public void onResponse(MallOrderInfo data) {
                    // 已停止或换了订单：丢弃
                    if (!orderNo.equals(checkingOrderNo)) {
                        return;
                    }
                    // A null response counts as still pending and leads to another query.
                    if (data != null) {
                        mallOrderInfoLiveData().postValue(data);
                        // Any non-zero status ends polling. For example, status 1 is posted and
                        // stops the loop, while status 0 is posted and queried again three seconds
                        // later.
                        if (data.getOrderStatus() != 0) {
                            checkingOrderNo = null;
                            return;
                        }
                    }
                    next();
                }

                private void next() {
                    // Also guards the error path, which has no earlier check, so a stopped or
                    // replaced poll is not revived.
                    if (orderNo.equals(checkingOrderNo)) {
                        handler.postDelayed(checkOrderRunnable, CHECK_ORDER_INTERVAL_MS);
                    }
                }
            });
        }
    };
}
