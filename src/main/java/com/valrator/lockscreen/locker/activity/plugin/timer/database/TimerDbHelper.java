/*
 * Opens timer.db at schema version 1 and creates the timer table on first use. An upgrade drops
 * and recreates the table, so every stored entry is lost whenever the version number rises.
 */
package com.valrator.lockscreen.locker.activity.plugin.timer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TimerDbHelper extends SQLiteOpenHelper {

    public TimerDbHelper(Context context) {
        super(context, "timer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE timer (_id INTEGER PRIMARY KEY, type INTEGER, sub_type INTEGER, title TEXT, time LONG, icon_path TEXT, notify_switch INTEGER, notification_bar_switch INTEGER, uuid INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS timer");
        onCreate(db);
    }
}
