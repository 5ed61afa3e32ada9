package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class VipBuyActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        Singletons.reset();
    }

    /**
     * The offer as the Styles page starts it (showVipBuy). The store stand-in lists VIP only once
     * it is bought, and a VIP user has no VIP card, so the offer is started here with its intent.
     */
    @Test
    public void offerShowsThePriceAndBuyAnswersOk() {
        Intent offer = new Intent(RuntimeEnvironment.getApplication(), VipBuyActivity.class).putExtra("VIP_BUY_PRICE", "$1.99");
        VipBuyActivity buy = Robolectric.buildActivity(VipBuyActivity.class, offer).setup().get();
        Button positive = (Button) buy.findViewById(R.id.btn_positive);
        assertEquals("$1.99", positive.getText().toString());

        positive.performClick();
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
    }

    @Test
    public void withoutTheStoreTheVipCardOpensNoOffer() throws Exception {
        final MainActivity main = MainActivityTest.startMain();
        final ArrayList<View> found = new ArrayList<>();
        server.waitFor(() -> {
            main.findViewById(R.id.pager).findViewsWithText(found, main.getString(R.string.vip_buy_title),
                    View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });

        ((View) found.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
