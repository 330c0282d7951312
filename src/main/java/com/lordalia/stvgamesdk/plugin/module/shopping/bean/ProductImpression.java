/*
 * Carries one product's id, name and price as a serializable value, tagged with the account
 * identifiers of whoever is logged in when it is constructed. It matches the duration bean except
 * that it has no duration field, and setters can overwrite every field.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping.bean;

import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;

import java.io.Serializable;

public class ProductImpression implements Serializable {
    private long productId;
    private String productName;
    /**
     * Price is held in whole cents, as in the duration bean, so no fractional amounts arise.
     */
    private long priceInCents;
    private String xyAccount;
    private String gameAccount;
    public ProductImpression(long productId, String productName, long priceInCents) {
        this.productId = productId;
        this.productName = productName;
        this.priceInCents = priceInCents;
        // A null login leaves both account fields null, and a later login does not update them.
        LoginResult currentLoginAccount = YTSRuntime.getInstance().getCurrentLoginAccount();
        if (currentLoginAccount != null) {
            this.xyAccount = currentLoginAccount.getXyAccount();
            this.gameAccount = currentLoginAccount.getGameAccount();
        }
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
