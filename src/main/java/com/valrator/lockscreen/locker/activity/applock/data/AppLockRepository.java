package com.valrator.lockscreen.locker.activity.applock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrator.lockscreen.locker.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * The package names of the locked apps, kept in the applock table of DatabaseHelper. Like
 * SharedPrefStore, every call opens the database and closes it before returning.
 */
public class AppLockRepository {
    private static volatile AppLockRepository instance;
    private DatabaseHelper dbHelper;

    public static AppLockRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLockRepository.class) {
                if (instance == null) {
                    instance = new AppLockRepository(context);
                }
            }
        }
        return instance;
    }

    private AppLockRepository(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Empty when nothing is stored or the read fails.
     */
    public synchronized ArrayList<String> getLockedPackages() {
        ArrayList<String> packages = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("applock", new String[]{"packagename"}, null, null, null, null, "_id");
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return packages;
    }

    public synchronized void addPackage(String packageName) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues(1);
            values.put("packagename", packageName);
            db.insert("applock", null, values);
        } catch (Exception ignored) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized void clearAll() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete("applock", null, null);
        } catch (Exception ignored) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
