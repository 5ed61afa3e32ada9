package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.testing.LauncherApps;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/** Feedback goes through LINE for a Chinese-speaking user who has it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LineFeedbackActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void sideMenuFeedbackCopiesTheAccountAndOpensLine() {
        LauncherApps.install(RuntimeEnvironment.getApplication(), "jp.naver.line.android", "LINE");
        Intent started = MainActivityTest.tapInSideMenu(R.id.more_feedback);
        LineFeedbackActivity line = Robolectric.buildActivity(LineFeedbackActivity.class, started).setup().get();

        line.findViewById(R.id.copy_line_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) line.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(line.getString(R.string.feedback_line_copyed), ShadowToast.getTextOfLatestToast());

        line.findViewById(R.id.enter_line).performClick();
        assertEquals("jp.naver.line.android", shadowOf(line).getNextStartedActivity().getComponent().getPackageName());
    }
}
