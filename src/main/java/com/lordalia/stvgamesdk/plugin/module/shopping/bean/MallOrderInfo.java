/*
 * Data holder for one mall order, read only through getters. The shopping fragment and view model
 * treat orderStatus 0 as awaiting payment and any other value as no longer pending. payPrice is a
 * double that the result page formats for display.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping.bean;

/**
 * 商城订单信息（orderStatus: 0 待支付, 1 待发货, 同 OrderListAdapter）
 */
public class MallOrderInfo {
    private String orderNo;
    private long productId;
    private String productName;
    private double payPrice;
    private int orderStatus;
    private String createTime;

    public String getOrderNo() {
        return orderNo;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getCreateTime() {
        return createTime;
    }
}
