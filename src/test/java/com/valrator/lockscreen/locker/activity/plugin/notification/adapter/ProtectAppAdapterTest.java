package com.valrator.lockscreen.locker.activity.plugin.notification.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProtectAppAdapterTest {

    @Test
    public void tappingARowTogglesThatAppAndReportsTheChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (String pkg : new String[]{"com.whatsapp", "com.tencent.mm"}) {
            AppInfo info = new AppInfo();
            info.pkgName = pkg;
            info.label = pkg;
            info.checked = true;
            apps.add(info);
        }
        ProtectAppAdapter adapter = new ProtectAppAdapter(activity, apps);
        final int[] changes = {0};
        adapter.setListener(new ProtectAppAdapter.OnCheckChangedListener() {
            @Override
            public void onSelectionChanged() {
                changes[0]++;
            }
        });
        // Row 0 is the header; the apps follow it.
        assertEquals(3, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2));
        adapter.onBindViewHolder(row, 2);
        assertTrue(((CheckBox) row.itemView.findViewById(R.id.cb_protect_check)).isChecked());

        row.itemView.performClick();
        assertFalse(apps.get(1).checked);
        assertTrue(apps.get(0).checked);
        assertEquals(1, changes[0]);
    }
}
