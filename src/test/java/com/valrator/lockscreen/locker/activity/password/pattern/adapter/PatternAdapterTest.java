package com.valrator.lockscreen.locker.activity.password.pattern.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternAdapterTest {

    private static PatternItem pattern(int type, int open) {
        PatternItem item = new PatternItem();
        item.resourceType = type;
        item.openOrClose = open;
        item.title = "p";
        return item;
    }

    @Test
    public void theLastPatternSwitchedOnCannotBeSwitchedOffNorDeleted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<PatternItem> changed = new ArrayList<>();
        PatternAdapter adapter = new PatternAdapter(activity);
        adapter.setListener(new PatternAdapter.OnOpenStateChangeListener() {
            @Override
            public void onOpenChanged(PatternItem item) {
                changed.add(item);
            }
        });
        PatternItem builtIn = pattern(1001, 1);
        PatternItem downloaded = pattern(1002, 1);
        adapter.addItems(Arrays.asList(builtIn, downloaded));
        adapter.setEditMode(true);
        ListView parent = new ListView(activity);

        View builtInRow = adapter.getView(0, null, parent);
        ((SwitchButton) builtInRow.findViewById(R.id.switch_button)).setChecked(false);
        assertEquals(0, builtIn.openOrClose);
        assertEquals(1, changed.size());
        assertTrue(adapter.isAtMostOneOpen());

        View downloadedRow = adapter.getView(1, null, parent);
        assertFalse(downloadedRow.findViewById(R.id.switch_button).isEnabled());
        assertEquals(View.GONE, downloadedRow.findViewById(R.id.click_remove).getVisibility());
    }
}
