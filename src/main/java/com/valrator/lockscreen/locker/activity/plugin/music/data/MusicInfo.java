/*
 * Holds one song's fields plus a selected flag. It can be built from a cursor over the cache
 * table, and its natural ordering looks only at that flag.
 */
package com.valrator.lockscreen.locker.activity.plugin.music.data;

import android.database.Cursor;

public final class MusicInfo implements Comparable {
	public long rowId;
	public long musicId;
	public String title;
	public String artist;
	public String album;
	public String displayName;
	public long duration;
	public String path;
	public boolean selected;
	public long albumId;
	
	public MusicInfo() {
	}
	
	/**
	 * Indices 0 to 7 follow the table's column order; album is not set here.
	 */
	public MusicInfo(Cursor c) {
		rowId = c.getLong(0);
		musicId = c.getLong(1);
		title = c.getString(2);
		artist = c.getString(3);
		displayName = c.getString(4);
		duration = c.getLong(5);
		path = c.getString(6);
		albumId = c.getLong(7);
	}

	@Override
	public int compareTo(Object another) {
		return compareSelection((MusicInfo) another);
	}
	
	// Unselected items sort before selected ones.
	public int compareSelection(MusicInfo another) {
		// Example: this one selected and the other not gives 1; the reverse gives -1.
		return selected == another.selected ? 0 : selected && !another.selected ? 1 : -1;
	}
}
