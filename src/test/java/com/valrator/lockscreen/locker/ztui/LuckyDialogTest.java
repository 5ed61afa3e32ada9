package com.valrator.lockscreen.locker.ztui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.talvivia.android.mediation.sdk.ads.interstitial.MediationInterstitial;
import com.valrator.lockscreen.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuckyDialogTest {

    @Test
    public void wheelSpinsFiveSecondsThenTheDialogClosesWhenNoAdIsReady() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final boolean[] dismissed = new boolean[1];
        LuckyDialog dialog = new LuckyDialog(activity);
        dialog.setAdHelper(new MediationInterstitial());
        dialog.setDismissListener(new LuckyDialog.OnLuckyDismissListener() {
            @Override
            public void onLuckyDismiss() {
                dismissed[0] = true;
            }
        });
        long shownAt = SystemClock.uptimeMillis();
        dialog.show();
        assertTrue(dialog.isShowing());

        // Robolectric runs the animation frames as the looper idles, moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SystemClock.uptimeMillis() - shownAt >= 5000);
        assertFalse(dialog.isShowing());
        assertTrue(dismissed[0]);
        assertTrue(dialog.findViewById(R.id.lucky_go).isEnabled());
    }
}
