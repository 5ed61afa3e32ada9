/*
 * Creates and opens the notification.db file, which has one table of an _id key and a package name
 * column, for the shared NotificationDao. When the version number rises, onUpgrade drops the table
 * and creates it again, so any cached names are lost.
 */
package com.valrator.lockscreen.locker.activity.plugin.notification.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database holding the notification package cache
 */
public class NotificationDbHelper extends SQLiteOpenHelper {

    public static final int VERSION = 1;
    /**
     * Package-private: only classes in this package, such as NotificationDao, use these names.
     */
    static final String TABLENAME = "notificationcache";
    static final String ID = "_id";
    static final String PACKAGENAME = "pkgname";

    public NotificationDbHelper(Context context) {
        super(context, "notification.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    protected void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLENAME + " (" + ID + " INTEGER PRIMARY KEY," + PACKAGENAME + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with no data migration, then rebuilds it empty through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
        onCreate(db);
    }
}
