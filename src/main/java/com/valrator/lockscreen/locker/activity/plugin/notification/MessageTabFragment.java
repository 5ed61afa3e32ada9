/*
 * Shows the tab of apps currently chosen for notifications, in the order the list arrives, with no
 * sorting. Tapping a row removes it from this tab's list and tells the host activity to drop the
 * same position and handle a click there. It then clears the app's checked flag and redraws, so
 * the app can be chosen again from the other tab.
 */
package com.valrator.lockscreen.locker.activity.plugin.notification;

import android.content.Context;
import android.os.Bundle;

import com.valrator.lockscreen.locker.activity.plugin.ListAdapter;
import com.valrator.lockscreen.locker.activity.plugin.ListFragment;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.AppInfo;

import java.util.ArrayList;

public class MessageTabFragment extends ListFragment<AppInfo> {

    public static MessageTabFragment create() {
        MessageTabFragment fragment = new MessageTabFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new MessageAdapter(activity);
        adapter.setOnItemActionListener(this);
        setListAdapter(adapter);
    }

    @Override
    public void onDataLoaded(ArrayList<AppInfo> list) {
        super.onDataLoaded(list);
        final ArrayList<AppInfo> firstTemp = new ArrayList<>();

        // Copied unsorted, so the order set by the activity, or left by earlier removals, is kept.
        firstTemp.addAll(list);

        showData(firstTemp);
    }

    @Override
    public void onAction(int position) {
        super.onAction(position);
        // Removes the app from the selected list and unchecks it in the other one
        try {
            AppInfo app = (AppInfo) adapter.getItem(position);
            // Removed before the redraw below so the row disappears, and the same index is passed
            // to the activity for its own list. If any step throws, the method stops there and the
            // steps already done stay done.
            adapter.getItems().remove(position);
            activity.removeItem(position);
            activity.onItemClick(position);
            app.checked = false;

            onDataLoaded(adapter.getItems());
        } catch (Exception e) {
        }
    }

    public class MessageAdapter extends ListAdapter<AppInfo> {

        public MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindHolder(int position, ListAdapter<AppInfo>.ItemViewHolder holder) {
            super.bindHolder(position, holder);
            AppInfo app = (AppInfo) getItem(position);
            bindAppItem(holder, app.label, app.icon);
        }

    }

}
