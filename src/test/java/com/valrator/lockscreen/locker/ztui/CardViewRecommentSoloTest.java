package com.valrator.lockscreen.locker.ztui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valrator.lockscreen.locker.utils.GooglePlayOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardViewRecommentSoloTest {

    @Test
    public void tapWithoutTheLauncherInstalledOpensItsStoreLink() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CardViewRecommentSolo card = new CardViewRecommentSolo(activity);
        card.onFinishInflate();

        card.performClick();

        assertEquals("https://app.adjust.com/YOUR_TRACKER_TOKEN",
                shadowOf(GooglePlayOpener.sharedWebView).getLastLoadedUrl());
    }
}
