package com.valrator.lockscreen.locker.utils.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.PlayStoreBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private final List<Object> answers = new ArrayList<>();

    @After
    public void forgetPurchases() {
        PlayStoreBilling.reset();
    }

    private BillingHelper setUp(Activity activity) {
        BillingHelper helper = new BillingHelper(activity, "key");
        helper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                answers.add(result);
            }
        });
        return helper;
    }

    @Test
    public void withoutAStoreNothingIsOwnedAndNoPurchaseGoesThrough() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingHelper helper = setUp(activity);
        assertTrue(((BillingResult) answers.get(0)).isFailure());
        assertFalse(helper.isSetupDone());

        helper.queryInventory(true, Arrays.asList("locker_vip"), new BillingHelper.InventoryListener() {
            @Override
            public void onInventoryLoaded(BillingResult result, Inventory inventory) {
                answers.add(result);
                answers.add(inventory);
            }
        });
        assertTrue(((BillingResult) answers.get(1)).isFailure());
        assertNull(answers.get(2));

        helper.launchPurchaseFlow(activity, "locker_vip", 4369, new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, PurchaseInfo info) {
                answers.add(result);
                answers.add(info);
            }
        });
        assertTrue(((BillingResult) answers.get(3)).isFailure());
        assertNull(answers.get(4));
        assertFalse(helper.handleActivityResult(4369, Activity.RESULT_OK, null));
    }

    @Test
    public void aProductMarkedBoughtIsOwnedWithItsPriceAndOthersAreNot() {
        PlayStoreBilling.markBought("pattern_gems", "$0.99");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingHelper helper = setUp(activity);
        assertTrue(helper.isReady());

        helper.queryInventory(true, Arrays.asList("pattern_gems", "locker_vip"), new BillingHelper.InventoryListener() {
            @Override
            public void onInventoryLoaded(BillingResult result, Inventory inventory) {
                answers.add(result);
                answers.add(inventory);
            }
        });
        assertTrue(((BillingResult) answers.get(1)).isSuccess());
        Inventory inventory = (Inventory) answers.get(2);
        assertNotNull(inventory.getPurchase("pattern_gems"));
        assertEquals("$0.99", inventory.getDetails("pattern_gems").getPrice());
        assertFalse(inventory.hasDetails("locker_vip"));
        assertNull(inventory.getPurchase("locker_vip"));
    }
}
