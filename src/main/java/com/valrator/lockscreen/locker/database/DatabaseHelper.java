/*
 * Opens one shared SQLite database, "lockerscreen.db" at schema version 1, through a single helper
 * instance. onCreate makes a key/value table (sharepref) and a package-name table (applock).
 * onUpgrade drops both tables and recreates them, so raising the version number erases all stored
 * rows.
 */
package com.valrator.lockscreen.locker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    
    private static volatile DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance(Context context){

        if(instance == null){
            synchronized (DatabaseHelper.class){
                if(instance == null){
                    // The application context is kept because this instance lives for the whole
                    // process.
                    instance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, "lockerscreen.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sharepref(_id INTEGER PRIMARY KEY, SharedKey TEXT, SharedValue TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS applock(_id INTEGER PRIMARY KEY, packagename TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS sharepref");
        db.execSQL("DROP TABLE IF EXISTS applock");
        onCreate(db);
    }
}
