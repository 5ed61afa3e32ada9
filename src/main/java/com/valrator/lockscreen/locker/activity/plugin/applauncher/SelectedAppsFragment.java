/*
 * Lists the apps currently chosen for the launcher, in whatever order the caller's list has, and
 * removes an app when it is tapped. Removal drops the same position from the adapter's list and
 * from the activity's list. It then clears the item's selected flag so that the object, which the
 * pick tab also holds, reads as unchecked there.
 */
package com.valrator.lockscreen.locker.activity.plugin.applauncher;

import android.content.Context;
import android.os.Bundle;

import com.valrator.lockscreen.locker.activity.plugin.ListAdapter;
import com.valrator.lockscreen.locker.activity.plugin.ListFragment;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherItem;

import java.util.ArrayList;

public class SelectedAppsFragment extends ListFragment<AppLauncherItem> {


    public static SelectedAppsFragment create(){
        SelectedAppsFragment fragment = new SelectedAppsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SelectedAppsAdapter(activity);
        adapter.setOnItemActionListener(this);
        setListAdapter(adapter);
    }


    @Override
    public void onDataLoaded(ArrayList<AppLauncherItem> list){
        // No sorting happens here; the order set by the activity, such as the stored rank, is
        // kept.
        ArrayList<AppLauncherItem> data = new ArrayList<>();
        data.addAll(list);
        showData(data);
    }

    public class SelectedAppsAdapter extends ListAdapter<AppLauncherItem> {

        public SelectedAppsAdapter(Context context) {
            super(context);
        }
        @Override
        public void bindHolder(int position, ListAdapter<AppLauncherItem>.ItemViewHolder holder) {
            super.bindHolder(position, holder);
            AppLauncherItem cover = (AppLauncherItem) getItem(position);
            bindAppItem(holder, cover.label, cover.icon);
        }
    }

    @Override
    public void onAction(int position) {
        super.onAction(position);
        try {
            AppLauncherItem temp = (AppLauncherItem) adapter.getItem(position);
            // The adapter's list and the activity's list must line up index by index, because both
            // drop the same position.
            adapter.getItems().remove(position);
            activity.removeItem(position);
            activity.onItemClick(position);
            // The flag is cleared on the shared object, so the pick tab shows this app unchecked
            // the next time it binds it.
            temp.selected = false;
            onDataLoaded(adapter.getItems());
        } catch (Exception e){

        }
    }

}
