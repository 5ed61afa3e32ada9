/*
 * Hosts a play list tab and a tab of all loaded songs, and switches between two player modes that
 * are stored in preferences. onCreate reads the mode, applies it and shows the mode dialog on
 * first launch. applyPlayerMode either stops MusicPlayerService or starts RefreshTask on a new
 * thread. saveWallpaperSettings rebuilds both lists from the stored song ids and the loaded songs,
 * then hands them to the fragments through the handler. onConfirm replaces the stored play list
 * with the first tab's items, broadcasts ACTION_CHANGE_MUSIC and closes.
 */
package com.valrator.lockscreen.locker.activity.plugin.music;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.SingleChoiceAdapter;
import com.valrator.lockscreen.locker.activity.plugin.TabbedListActivity;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicDatabase;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicInfo;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.service.MusicPlayerService;
import com.valrator.lockscreen.locker.utils.MusicUtils;

import java.util.ArrayList;

public class MusicTabActivity extends TabbedListActivity<MusicInfo> {
	private int playerMode;
    /**
     * Refilled by loadMusicIds on each saveWallpaperSettings call.
     */
    private ArrayList<Long> selectedIds = new ArrayList<Long>();
	private MusicDatabase musicDao;
    private RelativeLayout otherMusicLayout;
    private LinearLayout localMusicLayout;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_bbutton);
        otherMusicLayout = (RelativeLayout) findViewById(R.id.other_music_layout);
        localMusicLayout = (LinearLayout) findViewById(R.id.local_music_layout);
		musicDao = MusicDatabase.getInstance(this);

		firstFragment = PlayListFragment.create();
		secondFragment = LocalMusicFragment.create();
		setupTabs(firstFragment, secondFragment, new int[] {
				R.string.music_play_list, R.string.music_un_play });

		// Mode 0 is the default when nothing has been stored yet.
		playerMode = appPreferences.getInt("MUSIC_PLAYER_CONTROL", 0);
		applyPlayerMode();
		// The flag is cleared after the dialog is shown, so the dialog opens by itself only while
		// the flag is still unset or true.
		if (appPreferences.getBoolean("FIRST_MUSIC_PLAYER_CONTROL", true)) {
			showModeDialog();
			appPreferences.putBoolean("FIRST_MUSIC_PLAYER_CONTROL", false);
		}
	}

	public void showModeDialog() {
		// Avoids building and showing a dialog for an activity that is already closing.
		if (isFinishing())
			return;
		String[] items = new String[2];
		items[0] = getResources().getString(R.string.music_other_content_one);
		items[1] = getResources().getString(R.string.music_local_content);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.choose_title);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, items, playerMode, R.layout.view_single_dialog, true);
		// A one-element array lets the anonymous listener write the choice, because captured
		// locals must be effectively final.
		final int[] chosenMode = {playerMode};
		b.setSingleChoiceItems(adapter, playerMode, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking a row only keeps the choice; playerMode, the layouts and the stored
				// preference change only when OK is pressed.
				chosenMode[0] = which;
                adapter.setSelectedIndex(which);
                adapter.notifyDataSetChanged();
			}
		});

		b.setPositiveButton(R.string.btn_ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				playerMode = chosenMode[0];
				applyPlayerMode();
				MusicTabActivity.this.appPreferences.putInt("MUSIC_PLAYER_CONTROL", playerMode);
				dialog.dismiss();
			}
		});

		AlertDialog dialog = b.show();
		// The positive button exists only once the dialog is shown, so its colour is set after
		// show().
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				getResources().getColor(R.color.md_dialog_ok_button));
	}

	/**
	 * Only modes 0 and 1 change anything; any other value leaves the layouts and the service as
	 * they are.
	 */
	public void applyPlayerMode() {
		if (playerMode == 0) {
            otherMusicLayout.setVisibility(View.VISIBLE);
            localMusicLayout.setVisibility(View.GONE);
            bottomButtons.setVisibility(View.GONE);
			stopService(new Intent(this, MusicPlayerService.class));
		} else if (playerMode == 1) {
            lockerConfig.musicPlaying = false;
            localMusicLayout.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.VISIBLE);
			otherMusicLayout.setVisibility(View.GONE);

			// RefreshTask runs on its own thread rather than on the thread that called
			// applyPlayerMode.
			Thread t = new Thread(new RefreshTask(this));
			t.start();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void saveWallpaperSettings() {
		super.saveWallpaperSettings();
		try {
			// Every loaded song whose id is stored is marked selected and also copied into
			// selectedMusic. The play list therefore follows the order of the loaded songs, not
			// the stored order. Example: stored ids 7 and 3, loaded songs 3, 5 and 7, gives a play
			// list of 3 then 7, with all three songs in the second list.
			musicDao.loadMusicIds(selectedIds);
			final ArrayList<MusicInfo> allMusic = new ArrayList<MusicInfo>();
			final ArrayList<MusicInfo> selectedMusic = new ArrayList<MusicInfo>();
			MusicUtils.loadSongs(LockerApplication.getInstance(), allMusic);
			MusicInfo app = null;
			for (int i = 0; i < allMusic.size(); i++) {
				app = allMusic.get(i);
				// musicId is boxed to Long, so contains compares by value.
				if (selectedIds.contains(app.musicId)) {
					app.selected = true;
					selectedMusic.add(app);
				}
			}
			// The shared lists and the fragments are updated on the handler's thread, not on the
			// thread that ran the loading above.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Both lists share the same MusicInfo objects, so a selected flag changed in
					// one tab shows in the other.
					firstList.clear();
					firstList.addAll(selectedMusic);

					secondList.clear();
					secondList.addAll(allMusic);

					firstFragment.onDataLoaded(firstList);
					secondFragment.onDataLoaded(secondList);
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tab, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_setting) {
			showModeDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onConfirm() {
		super.onConfirm();
		new AppPrefs(this).putInt("MUSIC_PLAYER_POS", 0);
		// The table is emptied and then refilled with firstList in its current order. The delete
		// and the inserts are not in one transaction.
		musicDao.clearAll();
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		for (int i = 0; i < firstList.size(); i++) {
			list.add(musicDao.toContentValues(firstList.get(i)));
		}
		musicDao.insertAll(list);
		// Sent only after the rows have been written.
		sendBroadcast(new Intent("ACTION_CHANGE_MUSIC"));
		finish();
	}
}
