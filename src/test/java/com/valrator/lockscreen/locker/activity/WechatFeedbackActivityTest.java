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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/** Feedback goes through WeChat for an English-speaking user who has it. */
@RunWith(RobolectricTestRunner.class)
public class WechatFeedbackActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void sideMenuFeedbackCopiesTheIdAndOpensWechat() {
        LauncherApps.install(RuntimeEnvironment.getApplication(), "com.tencent.mm", "WeChat");
        Intent started = MainActivityTest.tapInSideMenu(R.id.more_feedback);
        WechatFeedbackActivity wechat = Robolectric.buildActivity(WechatFeedbackActivity.class, started).setup().get();

        wechat.findViewById(R.id.copy_wechat_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) wechat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_wechat_id", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(wechat.getString(R.string.feedback_wechat_copyed), ShadowToast.getTextOfLatestToast());

        wechat.findViewById(R.id.enter_wechat).performClick();
        assertEquals("com.tencent.mm", shadowOf(wechat).getNextStartedActivity().getComponent().getPackageName());
    }
}
