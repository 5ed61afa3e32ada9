/*
 * Opens music.db at version 2 and defines the one table that caches play list songs. Its column
 * order matches the cursor indices that MusicInfo reads.
 */
package com.valrator.lockscreen.locker.activity.plugin.music.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MusicDbHelper extends SQLiteOpenHelper {
	static final String MUSIC_TABLE = "musiccache";

	public MusicDbHelper(Context context) {
		super(context, "music.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	protected void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + MUSIC_TABLE + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
				+ "musicid INTEGER, " + "title TEXT, " + "artist TEXT, "
				+ "displayname TEXT, " + "duration INTEGER, " + "data TEXT,"
				+ "albumid INTEGER" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Moving to a newer version appends albumid as the last column, which is the same position
		// createTables gives it.
		if (newVersion > oldVersion) {
			db.execSQL("ALTER TABLE " + MUSIC_TABLE + " ADD COLUMN albumid INTEGER");
		} else {
			db.execSQL("DROP TABLE IF EXISTS " + MUSIC_TABLE);
			onCreate(db);
		}
	}
}
