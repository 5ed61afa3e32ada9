/*
 * Defines the cover.db schema: one table of per-package launcher entries, whose column names are
 * shared as constants with the DAO. The table is created on first open, and a version change drops
 * it and recreates it empty.
 */
package com.valrator.lockscreen.locker.activity.plugin.applauncher.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppLauncherDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "cover.db";
    public static final String TABLE_NAME = "covercache";

    public static final String FILED_ID = "_id";
    public static final String FILED_PKGNAME = "pkgname";
    public static final String FILED_INTENT = "intent";
    public static final String FILED_FIRSTTIME = "firsttime";
    public static final String FILED_UPDATETIME = "updatetime";
    public static final String FILED_LAUNCHCOUNT = "launchcount";
    public static final String FILED_WEIGHT = "weight";

    public AppLauncherDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    protected void createTable(SQLiteDatabase db) {
        // AppLauncherItem(Cursor) reads columns in this order by index when rows come from SELECT
        // *; SQLite assigns _id, an INTEGER PRIMARY KEY, when an insert omits it.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + FILED_ID + " INTEGER PRIMARY KEY,"
                + FILED_PKGNAME + " TEXT, " + FILED_INTENT + " TEXT, " + FILED_FIRSTTIME
                + " INTEGER, " + FILED_UPDATETIME + " INTEGER, " + FILED_LAUNCHCOUNT + " INTEGER, "
                + FILED_WEIGHT + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards every stored entry instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
