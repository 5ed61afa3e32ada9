/*
 * Shows the apps that are not locked yet as a sorted list and lets the user lock one through a row
 * action. When a row's action fires, the item is marked locked and passed to the activity's
 * addItem. The adapter's own items are then re-sorted and shown again through onDataLoaded, which
 * is also where the host delivers fresh data.
 */
package com.valrator.lockscreen.locker.activity.applock;

import android.content.Context;
import android.os.Bundle;

import com.valrator.lockscreen.locker.activity.applock.data.AppItem;
import com.valrator.lockscreen.locker.activity.plugin.ListAdapter;
import com.valrator.lockscreen.locker.activity.plugin.ListFragment;

import java.util.ArrayList;
import java.util.Collections;

public class ApplockListFragment extends ListFragment<AppItem> {
	public static ApplockListFragment newInstance() {
		return new ApplockListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ApplockListAdapter(activity);
		adapter.setOnItemActionListener(this);
		setListAdapter(adapter);
	}

	@Override
	public void onDataLoaded(ArrayList<AppItem> list) {
		ArrayList<AppItem> sortedList = new ArrayList<>();
		// Sorts the caller's list in place by AppItem's natural order before copying it, so the
		// passed list is reordered as well.
		Collections.sort(list);
		sortedList.addAll(list);
		showData(sortedList);
	}

	@Override
	public void onAction(int position) {
		super.onAction(position);
		AppItem item = adapter.getItem(position);
		// Only unlocked rows react; a repeated action on a row that is already locked changes
		// nothing and does not re-sort.
		if (!item.locked) {
			item.locked = true;
			activity.addItem(item);
			onDataLoaded(adapter.getItems());
		}
	}

	public class ApplockListAdapter extends ListAdapter<AppItem> {

		public ApplockListAdapter(Context context) {
			super(context);
		}

		@Override
		public void bindHolder(int position, ItemViewHolder viewHolder) {
			super.bindHolder(position, viewHolder);
			AppItem item = getItem(position);
			bindItemView(viewHolder, item.locked, item.packageName, item.icon);
		}
	}
}
