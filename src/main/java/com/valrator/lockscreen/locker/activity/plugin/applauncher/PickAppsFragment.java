/*
 * Shows every launchable app with a check state and lets a tap add an unselected app to the
 * activity's selected list, up to eight entries. After each change the list is re-sorted with
 * BY_LAST_USED and redrawn. That comparator places unselected apps first and selected ones last.
 */
package com.valrator.lockscreen.locker.activity.plugin.applauncher;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.ListAdapter;
import com.valrator.lockscreen.locker.activity.plugin.ListFragment;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherItem;

import java.util.ArrayList;
import java.util.Collections;

public class PickAppsFragment extends ListFragment<AppLauncherItem> {

    public static PickAppsFragment create(){
        PickAppsFragment fragment = new PickAppsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PickAppsAdapter(activity);
        adapter.setOnItemActionListener(this);
        setListAdapter(adapter);
    }


    @Override
    public void onDataLoaded(ArrayList<AppLauncherItem> list){
        ArrayList<AppLauncherItem> data = new ArrayList<>();
        // Sorts the caller's list in place before copying it, so a call with adapter.getItems()
        // reorders the adapter's own list too.
        Collections.sort(list, AppLauncherItem.BY_LAST_USED);
        data.addAll(list);
        showData(data);
    }

    public class PickAppsAdapter extends ListAdapter<AppLauncherItem> {

        public PickAppsAdapter(Context context) {
            super(context);
        }
        @Override
        public void bindHolder(int position, ListAdapter<AppLauncherItem>.ItemViewHolder holder) {
            super.bindHolder(position, holder);
            AppLauncherItem cover = (AppLauncherItem) getItem(position);
            // The check mark comes from the item's selected flag, which the selected tab clears
            // when an app is removed there.
            bindItemView(holder, cover.selected, cover.label, cover.icon);
        }
    }

    @Override
    public void onAction(int position) {
        super.onAction(position);
        AppLauncherItem temp = (AppLauncherItem) adapter.getItem(position);
        // Tapping an app that is already selected does nothing here; removal happens from the
        // other tab.
        if (!temp.selected) {
            // The cap of 8 matches the LIMIT 8 in the DAO's ranking queries; at 8 entries a tap
            // only shows a toast.
            if (activity.getListSize() < 8) {
                temp.selected = true;
                activity.addItem(temp);
                // Re-sorting moves the newly checked app down among the selected ones at the end
                // of the list.
                onDataLoaded(adapter.getItems());
            } else {
                Toast.makeText(LockerApplication.getInstance(),
                        R.string.app_launch_max, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
