package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play store's in-app billing service, which this host does not have. It answers
 * unpaid: billing is unavailable, no product is listed or owned, and no purchase flow can start.
 * Only a test's own call to markBought lists a product as bought (which also makes the store
 * answer); reset forgets it again.
 */
public final class PlayStoreBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** Products bought through markBought, by product id, with their price. */
    private static final Map<String, String> bought = new HashMap<>();

    private PlayStoreBilling() {
    }

    public static synchronized int checkBillingSupported(Context context) {
        return bought.isEmpty() ? RESULT_BILLING_UNAVAILABLE : RESULT_OK;
    }

    /** Prices of the given products that the store lists. */
    public static synchronized Map<String, String> queryPrices(Context context, List<String> productIds) {
        Map<String, String> prices = new HashMap<>();
        for (String id : productIds) {
            if (bought.containsKey(id)) {
                prices.put(id, bought.get(id));
            }
        }
        return prices;
    }

    /** Product ids the user owns. */
    public static synchronized List<String> queryPurchases(Context context) {
        return new ArrayList<>(bought.keySet());
    }

    /** The store's payment screen for a product; none here, so every purchase flow fails. */
    public static Intent getPurchaseIntent(Context context, String productId) {
        return null;
    }

    /** For tests only: the store lists productId at price and reports it bought. */
    public static synchronized void markBought(String productId, String price) {
        bought.put(productId, price);
    }

    public static synchronized void reset() {
        bought.clear();
    }
}
