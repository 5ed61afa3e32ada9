/*
 * Shows the tab of launcher apps that can be added to the selected list, sorted with
 * AppInfo.BY_TIME. Tapping an unchecked row marks it checked, passes it to the host activity
 * through addItem, and re-sorts and redraws the same rows. Tapping a checked row changes nothing.
 */
package com.valrator.lockscreen.locker.activity.plugin.notification;

import android.content.Context;
import android.os.Bundle;

import com.valrator.lockscreen.locker.activity.plugin.ListAdapter;
import com.valrator.lockscreen.locker.activity.plugin.ListFragment;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.AppInfo;

import java.util.ArrayList;
import java.util.Collections;

public class AppTabFragment extends ListFragment<AppInfo> {

    public static AppTabFragment create() {
        AppTabFragment fragment = new AppTabFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate and wired back to this fragment, so row taps reach onAction
        // below.
        adapter = new AppAdapter(activity);
        adapter.setOnItemActionListener(this);
        setListAdapter(adapter);
    }
    
    @Override
    public void onDataLoaded(ArrayList<AppInfo> list) {
        super.onDataLoaded(list);
        final ArrayList<AppInfo> secondTemp = new ArrayList<>();

        // Sorts the caller's list in place, so when onAction passes adapter.getItems() the
        // adapter's own list is reordered before the copy is shown.
        Collections.sort(list, AppInfo.BY_TIME);
        secondTemp.addAll(list);

        showData(secondTemp);
    }

    @Override
    public void onAction(int position) {
        super.onAction(position);

        AppInfo app = (AppInfo) adapter.getItem(position);
        // Unchecked apps are handed over to the selected list
        if (!app.checked) {
            app.checked = true;
            activity.addItem(app);
            onDataLoaded(adapter.getItems());
        }
    }

    public class AppAdapter extends ListAdapter<AppInfo> {

        public AppAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindHolder(int position, ListAdapter<AppInfo>.ItemViewHolder holder) {
            super.bindHolder(position, holder);
            AppInfo app = (AppInfo) getItem(position);
            // Unlike the other tab's rows, these rows are given the checked flag.
            bindItemView(holder, app.checked, app.label, app.icon);
        }

    }

}
