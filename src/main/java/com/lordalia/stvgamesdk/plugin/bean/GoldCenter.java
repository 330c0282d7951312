/*
 * Read-only gold center figures; the balance and the convertible amount are both kept as strings.
 */
package com.lordalia.stvgamesdk.plugin.bean;

/**
 * 金币中心信息
 */
public class GoldCenter {
    private String gcoinBalance;
    private String convertibleYcoin;

    public String getGcoinBalance() {
        return gcoinBalance;
    }

    public String getConvertibleYcoin() {
        return convertibleYcoin;
    }
}
