/*
 * Shows a list of songs in which tapping a song that is not yet selected marks it selected, hands
 * it to the hosting activity through addItem, and redraws the list. Data arrives through
 * onDataLoaded, which sorts the given list and shows a copy of it. onAction sends the adapter's
 * own items back through that same path. The inner adapter draws each row from the title and the
 * selected flag only, with the logo hidden.
 */
package com.valrator.lockscreen.locker.activity.plugin.music;

import android.content.Context;
import android.os.Bundle;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.ListAdapter;
import com.valrator.lockscreen.locker.activity.plugin.ListFragment;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicInfo;

import java.util.ArrayList;
import java.util.Collections;

public class LocalMusicFragment extends ListFragment<MusicInfo> {
	
	public static LocalMusicFragment create() {
		return new LocalMusicFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new LocalMusicAdapter(activity);
		adapter.setOnItemActionListener(this);
		setListAdapter(adapter);
	}
	
	@Override
	protected void updateAddButton() {
		super.updateAddButton();
		emptyView.setText(getString(R.string.add_music));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDataLoaded(ArrayList<MusicInfo> result) {
		super.onDataLoaded(result);
		ArrayList<MusicInfo> data = new ArrayList<MusicInfo>();
		// Sorts the caller's list in place, so the passed list is reordered too, including the
		// adapter's own items when onAction calls this. The sort is stable, so songs keep their
		// order within the selected and unselected groups.
		Collections.sort(result);
		data.addAll(result);
		showData(data);
	}
	
	@Override
	public void onAction(int position) {
		super.onAction(position);
		MusicInfo info = (MusicInfo) adapter.getItem(position);
		// A song that is already selected is ignored, so addItem runs at most once for it until
		// the play list tab clears its flag.
		if (!info.selected) {
			info.selected = true;
			activity.addItem(info);
			// Re-sorting moves the song that was just selected below the unselected ones.
			onDataLoaded(adapter.getItems());
		}
	}
	
	public class LocalMusicAdapter extends ListAdapter<MusicInfo> {
		public LocalMusicAdapter(Context context) {
			super(context);
		}
		@Override
		public void bindHolder(int position, ItemViewHolder holder) {
			super.bindHolder(position, holder);
			MusicInfo item = (MusicInfo) getItem(position);
			hideLogo(holder);
			bindItemView(holder, item.selected, item.title, null);
		}
	}
}
