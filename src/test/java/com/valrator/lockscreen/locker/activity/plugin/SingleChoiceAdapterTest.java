package com.valrator.lockscreen.locker.activity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleChoiceAdapterTest {

    @Test
    public void musicModeRowsShowTheTwoPartFirstRowAndCheckTheChosenMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(activity, new String[]{"other", "local"}, 0,
                R.layout.view_single_dialog, true);
        adapter.setSelectedIndex(1);
        FrameLayout parent = new FrameLayout(activity);

        View first = adapter.getView(0, null, parent);
        assertEquals(activity.getString(R.string.music_other_content_one),
                ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertFalse(((RadioButton) first.findViewById(R.id.control)).isChecked());
        View second = adapter.getView(1, null, parent);
        assertEquals("local", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertTrue(((RadioButton) second.findViewById(R.id.control)).isChecked());
    }
}
