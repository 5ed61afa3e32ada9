package com.valrator.lockscreen.locker.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBilling;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * In-app billing through the Play store: set up once, then query what is listed and owned, and
 * buy a product through the store's payment screen, whose result comes back through
 * handleActivityResult. Every call answers its listener on the calling thread.
 */
public class BillingHelper {
    private Context context;
    private boolean setupDone = false;
    private int purchaseRequestCode = -1;
    private String purchaseSku;
    private PurchaseListener purchaseListener;

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, PurchaseInfo info);
    }

    /**
     * publicKey is the app's licence key, which the store uses to sign its purchase records.
     */
    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(SetupListener listener) {
        int response = PlayStoreBilling.checkBillingSupported(context);
        setupDone = response == PlayStoreBilling.RESULT_OK;
        if (listener != null) {
            listener.onSetupFinished(new BillingResult(response,
                    setupDone ? "Billing ready" : "Billing unavailable"));
        }
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isReady() {
        return isSetupDone();
    }

    /**
     * Looks up the owned products and, when details is true, the listed ones among skus.
     */
    public void queryInventory(boolean details, List<String> skus, InventoryListener listener) {
        if (listener == null) {
            return;
        }
        if (!setupDone) {
            listener.onInventoryLoaded(new BillingResult(PlayStoreBilling.RESULT_BILLING_UNAVAILABLE,
                    "Billing unavailable"), null);
            return;
        }
        Inventory inventory = new Inventory();
        for (String sku : PlayStoreBilling.queryPurchases(context)) {
            inventory.addPurchase(new PurchaseInfo(sku));
        }
        if (details && skus != null) {
            for (Map.Entry<String, String> price : PlayStoreBilling.queryPrices(context, skus).entrySet()) {
                inventory.addDetails(new Inventory.SkuDetails(price.getKey(), price.getValue()));
            }
        }
        listener.onInventoryLoaded(new BillingResult(PlayStoreBilling.RESULT_OK, "Inventory loaded"), inventory);
    }

    /**
     * Opens the store's payment screen for sku; the listener hears the outcome when its result
     * reaches handleActivityResult under requestCode, or at once when the screen cannot open.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        Intent intent = setupDone ? PlayStoreBilling.getPurchaseIntent(context, sku) : null;
        if (intent == null) {
            if (listener != null) {
                listener.onPurchaseFinished(new BillingResult(setupDone ? PlayStoreBilling.RESULT_ITEM_UNAVAILABLE
                        : PlayStoreBilling.RESULT_BILLING_UNAVAILABLE, "Purchase unavailable"), null);
            }
            return;
        }
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns false when requestCode is not that of a running purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        purchaseRequestCode = -1;
        int response = data == null ? PlayStoreBilling.RESULT_ITEM_UNAVAILABLE
                : data.getIntExtra("RESPONSE_CODE", PlayStoreBilling.RESULT_ITEM_UNAVAILABLE);
        if (resultCode == Activity.RESULT_OK && response == PlayStoreBilling.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Purchased"), new PurchaseInfo(purchaseSku));
        } else {
            listener.onPurchaseFinished(new BillingResult(response, "Purchase failed"), null);
        }
        return true;
    }

    public void dispose() {
        setupDone = false;
        purchaseListener = null;
    }

    /**
     * Tells the user that the store cannot sell anything now.
     */
    public static void handleBillingError() {
        ToastUtils.showToast(LockerApplication.getInstance(), R.string.billing_unavailable);
    }
}
