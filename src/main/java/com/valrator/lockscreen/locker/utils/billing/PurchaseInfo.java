package com.valrator.lockscreen.locker.utils.billing;

/**
 * A product the user owns.
 */
public class PurchaseInfo {
    private final String sku;

    public PurchaseInfo(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
