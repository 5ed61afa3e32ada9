package com.valrator.lockscreen.locker.ztui.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoostAnimViewTest {

    @Test
    public void progressRisesAndEndsAtExactlyOne() {
        BoostAnimView view = new BoostAnimView(RuntimeEnvironment.getApplication());
        final List<Float> progress = new ArrayList<>();
        view.setOnProgressChangedListener(new BoostAnimView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float value) {
                progress.add(value);
            }
        });

        view.startBoost(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        // WindowAdView completes only on an exact 1.0.
        assertEquals(1.0f, progress.get(progress.size() - 1), 0f);
    }
}
