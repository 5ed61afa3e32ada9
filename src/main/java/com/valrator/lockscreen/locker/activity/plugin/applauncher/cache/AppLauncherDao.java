/*
 * Stores per-package launcher entries in a SQLite table and serves them ranked by weight, then by
 * launch count, at most 8 rows. saveLaunchedPackages records launches: it inserts new packages
 * with weight 20 and raises the count of known ones. The tab activity instead rewrites the whole
 * table with deleteAll followed by insertAll. Each call opens the database itself, and returns 0,
 * null, an empty result or a default when the database cannot be opened or a query throws. One
 * shared instance is built from the first context passed in.
 */
package com.valrator.lockscreen.locker.activity.plugin.applauncher.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 加载到内存必须是按位次排序的
 */
public class AppLauncherDao {
    private static AppLauncherDao instance;
    private AppLauncherDbHelper helper;

    /**
     * Lazily creates the single instance; contexts passed on later calls are ignored.
     */
    public static AppLauncherDao getInstance(Context context) {
        if (instance == null) {
            instance = new AppLauncherDao(context);
        }
        return instance;
    }

    private AppLauncherDao(Context context) {
        helper = new AppLauncherDbHelper(context);
    }

    /**
     * Each row is matched by its pkgname value, so only the columns present in its ContentValues
     * change and the rest keep their stored values.
     */
    public synchronized int updateAll(ArrayList<ContentValues> valuesList) {
        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception exception) {
            return 0;
        }

        try {
            db.beginTransaction();
            for (int i = 0, size = valuesList.size(); i < size; ++i) {
                long rows = db.update(AppLauncherDbHelper.TABLE_NAME,
                        valuesList.get(i), AppLauncherDbHelper.FILED_PKGNAME + " = ?",
                        new String[] {
                            (String) valuesList.get(i).get(AppLauncherDbHelper.FILED_PKGNAME)
                        });
                // Returning before setTransactionSuccessful lets the endTransaction in finally
                // roll back every row written by this call.
                if (rows < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

        return valuesList.size();
    }

    /**
     * Inserts every row in one transaction, returning 0 and rolling back the whole batch if any
     * insert reports failure.
     */
    public int insertAll(ContentValues[] valuesList) {
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception exception) {
            return 0;
        }

        try {
            db.beginTransaction();
            for (ContentValues contentValues : valuesList) {
                // db.insert returns -1 when a row cannot be inserted.
                long rows = db.insert(AppLauncherDbHelper.TABLE_NAME, null, contentValues);
                if (rows < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

        return valuesList.length;
    }

    /**
     * List form of the array overload with the same rollback rule; an empty list commits an empty
     * transaction and returns 0.
     */
    public int insertAll(ArrayList<ContentValues> valuesList) {
        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception exception) {
            return 0;
        }

        try {
            db.beginTransaction();
            for (int i = 0, size = valuesList.size(); i < size; ++i) {
                ContentValues contentValues = valuesList.get(i);
                long rows = db.insert(AppLauncherDbHelper.TABLE_NAME, null, contentValues);
                if (rows < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

        return valuesList.size();
    }

    /**
     * Known packages get only pkgname and an incremented launchcount, so updateAll leaves their
     * weight, intent and times as stored; a package stored with launchcount 4 is written with 5.
     * Unknown packages get a full new row.
     */
    public void saveLaunchedPackages(ArrayList<String> packages, PackageManager pm) {
        ArrayList<ContentValues> newInserts = new ArrayList<>();
        ArrayList<ContentValues> updateList = new ArrayList<>();
        for (int i=0; i<packages.size(); i++) {
            try {
                String pkgname = packages.get(i);
                AppLauncherItem item = findItem(pkgname);

                ContentValues values = new ContentValues(6);
                values.put(AppLauncherDbHelper.FILED_PKGNAME, pkgname);
                if (item != null) {
                    values.put(AppLauncherDbHelper.FILED_LAUNCHCOUNT,
                            Long.valueOf(item.launchCount + 1));
                    updateList.add(values);
                } else {
                    // getLaunchIntentForPackage returns null for a package with no launch
                    // activity; the resulting exception is caught and only that package is
                    // skipped.
                    values.put(AppLauncherDbHelper.FILED_INTENT,
                            pm.getLaunchIntentForPackage(pkgname).toUri(0));
                    values.put(AppLauncherDbHelper.FILED_FIRSTTIME, Integer.valueOf(0));
                    values.put(AppLauncherDbHelper.FILED_UPDATETIME, Integer.valueOf(0));
                    values.put(AppLauncherDbHelper.FILED_LAUNCHCOUNT, Integer.valueOf(1));
                    // Weight 20 ranks newly seen packages above the weights the tab activity
                    // writes (10 at most) in the top-8 queries.
                    values.put(AppLauncherDbHelper.FILED_WEIGHT, Integer.valueOf(20));
                    newInserts.add(values);
                }
            } catch (Exception e) {

            }
        }

        // Inserts commit before the updates run, each in its own transaction.
        insertAll(newInserts);
        updateAll(updateList);
    }

    /**
     * Fills items with up to 8 full rows in rank order; items is cleared only once the database
     * opens, so a failed open leaves the caller's list untouched.
     */
    public void loadTopItems(ArrayList<AppLauncherItem> items) {

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception exception) {
            return;
        }

        StringBuilder sql = new StringBuilder()
                .append("SELECT * FROM ")
                .append(AppLauncherDbHelper.TABLE_NAME)
                .append(" ORDER BY ")
                .append(AppLauncherDbHelper.FILED_WEIGHT + " DESC, "
                        + AppLauncherDbHelper.FILED_LAUNCHCOUNT + " DESC Limit 8 ");
        Cursor c = null;
        try {
            items.clear();

            c = db.rawQuery(sql.toString(), null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    // The cursor constructor reads columns by index, so this relies on SELECT *
                    // returning the table's declared column order.
                    items.add(new AppLauncherItem(c));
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
     * Like loadTopItems but names only: packages receives up to 8 names in rank order, and
     * launchOrder maps each name to its 1-based rank. A name stored twice appears twice in
     * packages, while launchOrder keeps the later rank.
     */
    public void loadTopPackages(ArrayList<String> packages, HashMap<String, Long> launchOrder) {

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception exception) {
            return;
        }


        StringBuilder sql = new StringBuilder()
                .append("SELECT _id, pkgname FROM ")
                .append(AppLauncherDbHelper.TABLE_NAME)
                .append(" ORDER BY ")
                .append(AppLauncherDbHelper.FILED_WEIGHT + " DESC, "
                        + AppLauncherDbHelper.FILED_LAUNCHCOUNT + " DESC Limit 8 ");
        long i = 1;
        Cursor c = null;
        try {
            packages.clear();
            launchOrder.clear();
            c = db.rawQuery(sql.toString(), null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    // Column 1 is pkgname in this two-column select.
                    String pkgname = c.getString(1);
                    packages.add(pkgname);
                    launchOrder.put(pkgname, i++);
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
     * Returns the row for pkgname, or null when there is none or the read fails; pkgname is not
     * unique, and with several matches the loop keeps the last row.
     */
    public AppLauncherItem findItem(String pkgname) {
        AppLauncherItem itemInfo = null;
        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception exception) {
            return itemInfo;
        }

        String[] args = new String[] {
            pkgname
        };
        StringBuilder sql = new StringBuilder()
                .append("SELECT * FROM ")
                .append(AppLauncherDbHelper.TABLE_NAME)
                .append(" WHERE " + AppLauncherDbHelper.FILED_PKGNAME + " = ?");
        Cursor c = null;
        try {
            c = db.rawQuery(sql.toString(), args);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    itemInfo = new AppLauncherItem(c);
                }
            }

        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return itemInfo;
    }

    /**
     * Starts as true, so a database that cannot be opened, or a query that throws, reports that
     * items exist; only a query that succeeds with no rows returns false.
     */
    public boolean hasItems() {
        boolean has = true;
        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception exception) {
            return has;
        }

        StringBuilder sql = new StringBuilder()
                .append("SELECT * FROM ")
                .append(AppLauncherDbHelper.TABLE_NAME)
                .append(" Limit 1");
        Cursor c = null;
        try {
            c = db.rawQuery(sql.toString(), null);
            if (c != null && c.getCount() <= 0) {
                has = false;
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return has;
    }

    /**
     * Null or empty names are ignored; the name is bound as a query argument.
     */
    public void deletePackage(String pkgName) {
        try {
            if (!TextUtils.isEmpty(pkgName)) {
                SQLiteDatabase db = helper.getReadableDatabase();
                db.execSQL("DELETE FROM " + AppLauncherDbHelper.TABLE_NAME + " WHERE " + AppLauncherDbHelper.FILED_PKGNAME
                           + " = ?", new Object[] { pkgName });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes every row; any error is caught and ignored.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            db.execSQL("DELETE FROM " + AppLauncherDbHelper.TABLE_NAME);
        } catch (Exception e) {

        }
    }

    /**
     * Copies every stored column except _id, so inserting the result gives the row a fresh _id.
     */
    public ContentValues toValues(AppLauncherItem item) {
        ContentValues values = new ContentValues(6);
        values.put(AppLauncherDbHelper.FILED_PKGNAME, item.pkgName);
        values.put(AppLauncherDbHelper.FILED_INTENT, item.intent);
        values.put(AppLauncherDbHelper.FILED_FIRSTTIME, Long.valueOf(item.firstTime));
        values.put(AppLauncherDbHelper.FILED_UPDATETIME, Long.valueOf(item.updateTime));
        values.put(AppLauncherDbHelper.FILED_LAUNCHCOUNT, Long.valueOf(item.launchCount));
        values.put(AppLauncherDbHelper.FILED_WEIGHT, Long.valueOf(item.weight));
        return values;
    }

    /**
     * Same as the one-argument form, except that prio replaces item.weight, which lets the caller
     * fix an entry's rank position.
     */
    public ContentValues toValues(AppLauncherItem item, int prio) {
        ContentValues values = new ContentValues(6);
        values.put(AppLauncherDbHelper.FILED_PKGNAME, item.pkgName);
        values.put(AppLauncherDbHelper.FILED_INTENT, item.intent);
        values.put(AppLauncherDbHelper.FILED_FIRSTTIME, Long.valueOf(item.firstTime));
        values.put(AppLauncherDbHelper.FILED_UPDATETIME, Long.valueOf(item.updateTime));
        values.put(AppLauncherDbHelper.FILED_LAUNCHCOUNT, Long.valueOf(item.launchCount));
        values.put(AppLauncherDbHelper.FILED_WEIGHT, Integer.valueOf(prio));
        return values;
    }

}
