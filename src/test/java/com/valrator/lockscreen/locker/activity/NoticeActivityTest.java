package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void skipScreenLockTipShowsAndATapClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class);
        intent.putExtra("EXTRA_NOTICE_KEY", "SKIP_SCREEN_LOCK");
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        TextView tip = (TextView) content.getChildAt(0);

        assertEquals(activity.getString(R.string.notice_skip_screen_lock), tip.getText().toString());
        tip.performClick();
        assertTrue(activity.isFinishing());
    }
}
