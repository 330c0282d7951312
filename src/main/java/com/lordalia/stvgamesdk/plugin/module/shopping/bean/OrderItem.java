/*
 * Data holder for one row of an order list, exposing its stored values through getters only. It
 * keeps orderPrice and payPrice as separate doubles, along with an int isConfirmAddr flag and a
 * buy count. Nothing in the class computes, converts or checks these values; it reflects whatever
 * was filled in.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping.bean;

/**
 * 订单列表项
 */
public class OrderItem {
    private String orderNo;
    private String createTime;
    private int orderStatus;
    private String productName;
    private int buyCount;
    private double orderPrice;
    private double payPrice;
    private String productImage;
    private int isConfirmAddr;

    public String getOrderNo() {
        return orderNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getProductName() {
        return productName;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public String getProductImage() {
        return productImage;
    }

    public int getIsConfirmAddr() {
        return isConfirmAddr;
    }
}
