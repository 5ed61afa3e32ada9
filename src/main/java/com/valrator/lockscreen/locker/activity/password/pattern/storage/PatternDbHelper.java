/*
 * Opens pattern.db at schema version 1 and creates a single pattern table whose columns match the
 * keys PatternDao writes. On any version upgrade the table is dropped and rebuilt empty.
 */
package com.valrator.lockscreen.locker.activity.password.pattern.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PatternDbHelper extends SQLiteOpenHelper {

    public PatternDbHelper(Context context) {
        super(context, "pattern.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pattern (_id INTEGER PRIMARY KEY, resource_type INTEGER, pattern_title TEXT, pattern_category INTEGER, pattern_file_path TEXT, pattern_download_url TEXT, open_or_close INTEGER, _order INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table deletes every stored pattern row. After the rebuild, the built-in
        // entries exist only if they are inserted again.
        db.execSQL("DROP TABLE IF EXISTS pattern");
        onCreate(db);
    }
}
