/*
 * Shows the chosen songs in the order they are given, and tapping a row takes that song out. The
 * item is removed from the adapter's list, the activity is told through removeItem and then
 * onItemClick, the song is marked unselected, and the list is redrawn. Unlike the local list,
 * onDataLoaded neither sorts nor calls the superclass.
 */
package com.valrator.lockscreen.locker.activity.plugin.music;

import android.content.Context;
import android.os.Bundle;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.ListAdapter;
import com.valrator.lockscreen.locker.activity.plugin.ListFragment;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicInfo;

import java.util.ArrayList;

public class PlayListFragment extends ListFragment<MusicInfo> {
	
	public static PlayListFragment create() {
		return new PlayListFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new PlayListAdapter(activity);
		adapter.setOnItemActionListener(this);
		setListAdapter(adapter);
	}
	
	@Override
	protected void updateAddButton() {
		super.updateAddButton();
		emptyView.setText(getString(R.string.add_music));
	}
	
	@Override
	public void onDataLoaded(ArrayList<MusicInfo> result) {
		ArrayList<MusicInfo> data = new ArrayList<MusicInfo>();
		data.addAll(result);
		showData(data);
	}

	@Override
	public void onAction(int position) {
		super.onAction(position);
		// An exception at any step skips every step after it, and it is not reported.
		try {
			MusicInfo info = (MusicInfo) adapter.getItem(position);
			// The adapter's list is changed directly, before the activity removes the same
			// position from its own list.
			adapter.getItems().remove(position);
			activity.removeItem(position);
			activity.onItemClick(position);
			// The same object sits in the local song list, so clearing the flag lets it be picked
			// again there.
			info.selected = false;
			onDataLoaded(adapter.getItems());
		} catch (Exception e) {
		}
	}
	
	public class PlayListAdapter extends ListAdapter<MusicInfo> {
		public PlayListAdapter(Context context) {
			super(context);
		}
		@Override
		public void bindHolder(int position, ItemViewHolder holder) {
			super.bindHolder(position, holder);
			MusicInfo item = (MusicInfo) getItem(position);
			hideLogo(holder);
			bindAppItem(holder, item.title, null);
		}
	}
}
