package com.valrator.lockscreen.locker.utils.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What one store query found: the listed products with their details, and the owned ones.
 */
public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<>();
    private final Map<String, PurchaseInfo> purchases = new HashMap<>();

    void addDetails(SkuDetails skuDetails) {
        details.put(skuDetails.getSku(), skuDetails);
    }

    void addPurchase(PurchaseInfo purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getDetails(String sku) {
        return details.get(sku);
    }

    /** Null when the product is not owned. */
    public PurchaseInfo getPurchase(String sku) {
        return purchases.get(sku);
    }

    public static class SkuDetails {
        private final String sku;
        private final String price;

        public SkuDetails(String sku, String price) {
            this.sku = sku;
            this.price = price;
        }

        public String getSku() {
            return sku;
        }

        public String getPrice() {
            return price;
        }
    }
}
