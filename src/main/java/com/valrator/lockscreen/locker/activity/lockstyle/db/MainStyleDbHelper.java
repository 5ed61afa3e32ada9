/*
 * Opens or creates the main_screen_style.db file and defines its one table, whose columns match
 * the keys MainStyleDao writes.
 */
package com.valrator.lockscreen.locker.activity.lockstyle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainStyleDbHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "main_screen_style.db";

	public MainStyleDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "
				+ "main_screen_style ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "title TEXT, "
				+ "style INTEGER, "
                + "download_url TEXT, "
                + "file_path TEXT, "
                + "style_selected INTEGER"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it empty, so stored rows are lost on
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS main_screen_style");
		onCreate(db);
	}

}
