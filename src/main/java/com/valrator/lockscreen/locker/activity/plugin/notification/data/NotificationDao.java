/*
 * Reads and writes the package names kept in one SQLite table through a single shared instance.
 * insertAll writes rows built by toContentValues in one transaction. The two load methods refill a
 * caller's list from every row, and one of them also numbers the names. clearAll deletes every
 * row. Every method catches database errors, and getting the database is attempted first, so a
 * failure ends the call quietly without writing or loading anything.
 */
package com.valrator.lockscreen.locker.activity.plugin.notification.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Access to the package names cached in the notification database
 */
public class NotificationDao {
    private static NotificationDao instance;
    private NotificationDbHelper helper;

    private NotificationDao(Context ctx) {

        helper = new NotificationDbHelper(ctx);
    }

    /**
     * Created on the first call and reused afterwards, so any later context argument is ignored.
     */
    public static NotificationDao getInstance(Context applicationContext) {
        if (instance == null)
            instance = new NotificationDao(applicationContext);
        return instance;
    }


    /**
     * Inserts the given rows in one transaction
     *
     * @param contentValues rows to insert
     * @return number of rows, or 0 if the database can't be opened or an insert fails
     */
    public int insertAll(ArrayList<ContentValues> contentValues) {
        SQLiteDatabase db = null;
        long result = 0;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception e) {
            return 0;
        }
        try {
            // If any insert fails, the method returns before setTransactionSuccessful, so
            // endTransaction rolls back every row written in this batch.
            db.beginTransaction();
            for (ContentValues value : contentValues) {
                result = db.insert(NotificationDbHelper.TABLENAME, null, value);

                if (result < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
        }

        // An empty list commits nothing and returns 0, the same value returned on failure.
        return contentValues.size();
    }

    /**
     * Loads the stored package names into the list and maps each one to its
     * position in the table, starting at 1
     */
    public void loadPackageNamesWithIds(List<String> pkgNameList, HashMap<String, Long> idCache) {
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception e) {
            return;
        }

        final StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ");
        query.append(NotificationDbHelper.TABLENAME);
        Cursor result = null;

        long currentId = 1;
        try {
            // Only the list is cleared here. Entries already in idCache stay unless a name read
            // now replaces them.
            pkgNameList.clear();
            result = db.rawQuery(query.toString(), null);

            if (result != null && result.getCount() > 0) {
                while (result.moveToNext()) {
                    // Index 1 is the pkgname column, because the table is made of _id followed by
                    // pkgname.
                    String pkgName = result.getString(1);
                    pkgNameList.add(pkgName);
                    // The first row read gets 1, the second 2, and so on, counting in cursor order
                    // rather than using the _id column.
                    idCache.put(pkgName, currentId++);
                }
            }

        } catch (Exception e) {
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    /**
     * Loads the stored package names into the list
     */
    public void loadPackageNames(ArrayList<String> pkgNameList) {
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception e) {
            return;
        }

        final StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ");
        query.append(NotificationDbHelper.TABLENAME);
        Cursor result = null;

        try {
            // The list is emptied before the query runs, so if the query throws, the caller is
            // left with an empty or partly filled list.
            pkgNameList.clear();
            result = db.rawQuery(query.toString(), null);

            if (result != null && result.getCount() > 0) {
                while (result.moveToNext()) {
                    String pkgName = result.getString(1);
                    pkgNameList.add(pkgName);
                }
            }

        } catch (Exception e) {

        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    /**
     * clear all data
     */
    public void clearAll() {
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            final StringBuilder query = new StringBuilder();
            query.append("DELETE FROM ");
            query.append(NotificationDbHelper.TABLENAME);

            // Removes every row but keeps the table.
            db.execSQL(query.toString());
        } catch (Exception e) {
        }
    }

    /**
     * create ContentValue from package name
     *
     * @param info the package info
     * @return create ContentValue
     */
    public ContentValues toContentValues(AppInfo info) {
        // Only the package name is put, so SQLite assigns _id itself because it is the INTEGER
        // PRIMARY KEY.
        ContentValues cv = new ContentValues(1);
        cv.put(NotificationDbHelper.PACKAGENAME, info.pkgName);
        return cv;
    }
}
