/*
 * Data holder for one mall product, exposed only through getters. id is the value sent when
 * creating an order. detailImages holds image address strings of the kind
 * ShoppingDetailImageAdapter displays, and its getter returns the stored list itself.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping.bean;

import java.util.List;

/**
 * 商城商品
 */
public class MallProduct {
    private long id;
    private String name;
    private String title;
    private double price;
    private double originalPrice;
    private String mainImage;
    private List<String> detailImages;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public String getMainImage() {
        return mainImage;
    }

    public List<String> getDetailImages() {
        return detailImages;
    }
}
