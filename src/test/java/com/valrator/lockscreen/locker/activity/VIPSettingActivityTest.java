package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.vending.billing.PlayStoreBilling;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class VIPSettingActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @After
    public void tearDown() {
        PlayStoreBilling.reset();
    }

    @Test
    public void userWhoBoughtVipSetsTheVipSwitches() throws Exception {
        PlayStoreBilling.markBought("locker_vip", "$1.99");
        final MainActivity main = MainActivityTest.startMain();
        // The Styles page checks the purchases once its list has loaded.
        server.waitFor(() -> new VipPrefs(main).isVipUser());
        main.openVipFromDrawer();
        Intent started = shadowOf(main).getNextStartedActivity();
        VIPSettingActivity vip = Robolectric.buildActivity(VIPSettingActivity.class, started).setup().get();

        VipPrefs prefs = new VipPrefs(vip);
        vip.findViewById(R.id.vip_setting_ad_layout).performClick();
        vip.findViewById(R.id.vip_setting_tool_layout).performClick();
        vip.findViewById(R.id.vip_setting_search_layout).performClick();
        assertTrue(prefs.isAdSwitchOn() && prefs.isScreenToolOn() && prefs.isScreenSearchOn());

        View weatherRow = vip.findViewById(R.id.rl_vip_setting_weather);
        weatherRow.performClick();
        assertTrue(prefs.isRightScreenWeatherOn());
        vip.findViewById(R.id.vip_setting_right_screen_layout).performClick();
        assertTrue(prefs.isRightScreenOn());
        assertEquals(View.GONE, weatherRow.getVisibility());
    }
}
