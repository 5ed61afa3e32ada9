/*
 * Reads and writes the cached play list table through one MusicDbHelper, held by a single lazily
 * created instance. Callers replace the list with clearAll followed by insertAll. They read it
 * back in full (loadAll), as music ids only (loadMusicIds), or as one row by position (loadAt).
 * Each method catches database exceptions itself instead of passing them to the caller.
 */
package com.valrator.lockscreen.locker.activity.plugin.music.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MusicDatabase {
	private static MusicDatabase instance;

	private MusicDbHelper helper;

	/**
	 * Built from the application context, so the cached instance does not hold on to the calling
	 * Activity.
	 */
	public static MusicDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new MusicDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private MusicDatabase(Context context) {
		helper = new MusicDbHelper(context);
	}

	public void clearAll() {
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return;
		}

		try {
			db.execSQL("DELETE FROM " + MusicDbHelper.MUSIC_TABLE);
		} catch (Exception e) {
			return;
		}
	}

	public int insertAll(ArrayList<ContentValues> values) {
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return 0;
		}

		try {
			// All inserts commit together. If any insert returns a negative id, the method returns
			// before setTransactionSuccessful, and endTransaction in finally rolls back every row.
			// Example: of three rows, the second fails, so none are stored and 0 is returned.
			db.beginTransaction();
			for (ContentValues value : values) {
				long id = db.insert(MusicDbHelper.MUSIC_TABLE, null, value);
				if (id < 0) {
					return 0;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			db.endTransaction();
		}

		return values.size();
	}

	public void loadAll(ArrayList<MusicInfo> musics, ArrayList<Long> ids) {
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ");
		sql.append(MusicDbHelper.MUSIC_TABLE);

		// The lists are cleared only after the database has opened, so an open failure leaves them
		// as they were.
		musics.clear();
		ids.clear();

		Cursor c = null;
		try {
			c = db.rawQuery(sql.toString(), null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					// The constructor reads columns by index, so SELECT * must return them in
					// table order.
					MusicInfo info = new MusicInfo(c);
					musics.add(info);
					ids.add(info.musicId);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public void loadMusicIds(ArrayList<Long> musics) {
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT _id, musicid FROM ");
		sql.append(MusicDbHelper.MUSIC_TABLE);

		musics.clear();

		Cursor c = null;
		try {
			c = db.rawQuery(sql.toString(), null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					// Index 1 is musicid, because the query selects _id first.
					musics.add(c.getLong(1));
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Runs the whole query and moves to the given row. There is no ORDER BY, so the position
	 * follows the cursor's row order. A position out of range gives null.
	 */
	public MusicInfo loadAt(int position) {
		MusicInfo info = null;

		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return info;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ");
		sql.append(MusicDbHelper.MUSIC_TABLE);

		Cursor c = null;
		try {
			c = db.rawQuery(sql.toString(), null);
			if (c != null) {
				if (c.moveToPosition(position)) {
					info = new MusicInfo(c);
				}
			}
		} catch (Exception e) {
		} finally {
			if(c != null)
				c.close();
		}
		return info;
	}

	public ContentValues toContentValues(MusicInfo info) {
		ContentValues values = new ContentValues(7);
		values.put("musicid", info.musicId);
		values.put("title", info.title);
		values.put("artist", info.artist);
		values.put("displayname", info.displayName);
		values.put("duration", info.duration);
		values.put("data", info.path);
		values.put("albumid", info.albumId);
		return values;
	}
}
