/*
 * Holds one timed product as a serializable value. Its id, name, price and duration come from the
 * caller, while the two account identifiers are copied from the runtime's current login when the
 * object is built. Every field can be replaced afterwards through its setter, and nothing is
 * validated.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping.bean;

import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;

import java.io.Serializable;

public class ProductDetailDuration implements Serializable {
    private long productId;
    private String productName;
    private String xyAccount;
    private String gameAccount;
    /**
     * Price is kept as a whole count of cents, so 1999 stands for 19.99 of the currency unit and
     * no fractional rounding can creep in.
     */
    private long priceInCents;
    /**
     * An int of seconds reaches about 68 years before overflow; 30 days is 2592000.
     */
    private int durationInSeconds;

    public ProductDetailDuration(long productId, String productName, long priceInCents, int durationInSeconds) {
        this.productId = productId;
        this.productName = productName;

        // The account data is a snapshot taken once here. With no login it stays null until the
        // setters fill it, and later logins never refresh it.
        LoginResult currentLoginAccount = YTSRuntime.getInstance().getCurrentLoginAccount();
        if (currentLoginAccount != null) {
            this.xyAccount = currentLoginAccount.getXyAccount();
            this.gameAccount = currentLoginAccount.getGameAccount();
        }
        this.priceInCents = priceInCents;
        this.durationInSeconds = durationInSeconds;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getPriceInCents() {
        return priceInCents;
    }

    public void setPriceInCents(long priceInCents) {
        this.priceInCents = priceInCents;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public String getXyAccount() {
        return xyAccount;
    }

    public void setXyAccount(String xyAccount) {
        this.xyAccount = xyAccount;
    }

    public String getGameAccount() {
        return gameAccount;
    }

    public void setGameAccount(String gameAccount) {
        this.gameAccount = gameAccount;
    }
}
