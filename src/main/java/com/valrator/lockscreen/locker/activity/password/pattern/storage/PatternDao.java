/*
 * Reads and writes rows of the pattern table through a PatternDbHelper built on the application
 * context. Each write runs in its own transaction. Any exception is swallowed and reported through
 * the return value: 0 for writes, -1 from findIdByOrder and null from queryAll. Three converters
 * turn a PatternItem into ContentValues: a full set, a set without _id for inserts, and an
 * open-state-only set. The two update methods expect an _id entry and take it out before writing.
 * insertBuiltInPatterns builds and stores the first four built-in entries.
 */
package com.valrator.lockscreen.locker.activity.password.pattern.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrator.lockscreen.locker.utils.LockStyleConstants;

import java.util.ArrayList;
import java.util.List;

public class PatternDao {
    private static final String TAG = PatternDao.class.getName();

    /**
     * Wraps the application context, so the DAO holds no reference to an activity.
     */
    PatternDbHelper dbHelper;

    public PatternDao(Context context) {
        dbHelper = new PatternDbHelper(context.getApplicationContext());
    }

    public int insertAll(List<ContentValues> values) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            // Null or empty input returns 0 before any database is opened, so the finally block
            // has no transaction to end.
            if (values == null || values.size() <= 0) {
                return 0;
            }

            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            for (ContentValues vs : values) {
                // SQLiteDatabase.insert returns -1 rather than throwing when a row fails, so such
                // a row does not stop the loop or change the result of 1.
                db.insert("pattern", null, vs);
            }
            db.setTransactionSuccessful();
            result = 1;
        } catch (Exception e) {
            result = 0;
        } finally {
            if (db != null) {
                // If setTransactionSuccessful was not reached because of an exception,
                // endTransaction rolls back every row inserted in this call.
                db.endTransaction();
            }
        }
        return result;
    }

    public long insert(ContentValues value) {
        long result = 0;
        SQLiteDatabase db = null;
        try {
            if (value == null) {
                return 0;
            }

            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            // Returns the new row id, or -1 if SQLite rejected the row; a thrown exception gives 0
            // instead.
            result = db.insert("pattern", null, value);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = 0;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;
    }

    public int deleteByFilePath(PatternItem item) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            // Returns how many rows had this file path; a null item throws inside the try block
            // and gives 0.
            result = db.delete("pattern", "pattern_file_path = ?",
                    new String[] { item.filePath });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = 0;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;
    }

    public List<PatternItem> queryAll() {
        List<PatternItem> result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            StringBuffer sb = new StringBuffer();
            // Rows come back sorted by _order ascending, which fixes the list order shown to
            // callers.
            sb.append("select * from ").append("pattern").append(" order by ").append("_order").append(" ASC");
            cursor = db.rawQuery(sb.toString(), null);
            // The list is created before reading, so an empty table gives an empty list, while a
            // failure gives null.
            result = new ArrayList<>();

            while (cursor.moveToNext()) {
                PatternItem item = new PatternItem(cursor);
                result.add(item);
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the _id of a row whose _order equals order, or -1 when none matches or the query
     * fails.
     */
    public long findIdByOrder(int order) {
        long result = -1;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append("pattern").append(" where ").append("_order").append(" = ").append(
                    order);
            cursor = db.rawQuery(sb.toString(), null);

            PatternItem item = null;
            // Every matching row is read, and only the last one's id is kept when several rows
            // share the same order.
            while (cursor.moveToNext()) {
                item = new PatternItem(cursor);
            }

            if (item != null) {
                result = item.id;
            }
        } catch (Exception e) {
            result = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public int updateAll(List<ContentValues> values) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            for (ContentValues vs : values) {
                // A missing _id makes getAsInteger return null, and unboxing it throws. The catch
                // then rolls back every update in this call and returns 0.
                int id = vs.getAsInteger("_id");
                // _id is removed from the caller's own ContentValues so it is not written as a
                // column. The caller's objects stay changed even if the transaction rolls back.
                vs.remove("_id");
                db.update("pattern", vs, "_id = ?",
                        new String[] { String.valueOf(id) });
            }
            db.setTransactionSuccessful();
            result = 1;
        } catch (Exception e) {
            result = 0;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;
    }

    public int update(ContentValues values) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            // Same contract as updateAll for one row. Rows that match nothing still give 1,
            // because the update count is not checked.
            int id = values.getAsInteger("_id");
            values.remove("_id");
            db.update("pattern", values, "_id = ?", new String[] { String.valueOf(id) });
            db.setTransactionSuccessful();
            result = 1;
        } catch (Exception e) {
            result = 0;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Stores the four built-in pattern sets (categories 0 to 3, switched on, in that order) and
     * returns them. patternThemeNames needs at least four entries.
     */
    public List<PatternItem> insertBuiltInPatterns() {
        // The items returned are the in-memory objects, not rows read back, so they do not carry
        // the _id values SQLite assigned. The result of insertAll is ignored, so they are returned
        // even when storing failed.
        List<PatternItem> items = new ArrayList<PatternItem>();
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (int i = 0; i < 4; i++) {
            PatternItem item = new PatternItem();
            item.resourceType = 1001;
            item.title = LockStyleConstants.patternThemeNames[i];
            item.category = i;
            item.openOrClose = 1;
            item.order = i;
            items.add(item);
            values.add(toValuesWithoutId(item));
        }
        insertAll(values);
        return items;
    }

    /**
     * Leaves out _id so that SQLite assigns it through the INTEGER PRIMARY KEY column; this is the
     * form insert and insertAll expect.
     */
    public ContentValues toValuesWithoutId(PatternItem record) {
        ContentValues values = new ContentValues(7);
        values.put("resource_type", record.resourceType);
        values.put("pattern_title", record.title);
        values.put("pattern_category", record.category);
        values.put("pattern_file_path", record.filePath);
        values.put("pattern_download_url", record.downloadUrl);
        values.put("open_or_close", record.openOrClose);
        values.put("_order", record.order);
        return values;
    }

    /**
     * Includes _id, which is the form update and updateAll need to find the row.
     */
    public ContentValues toValues(PatternItem record) {
        ContentValues values = new ContentValues(8);
        values.put("_id", record.id);
        values.put("resource_type", record.resourceType);
        values.put("pattern_title", record.title);
        values.put("pattern_category", record.category);
        values.put("pattern_file_path", record.filePath);
        values.put("pattern_download_url", record.downloadUrl);
        values.put("open_or_close", record.openOrClose);
        values.put("_order", record.order);
        return values;
    }

    /**
     * Only _id and open_or_close are put, so passing this to update changes no other column.
     */
    public ContentValues toOpenStateValues(PatternItem record) {
        ContentValues values = new ContentValues(2);
        values.put("_id", record.id);
        values.put("open_or_close", record.openOrClose);
        return values;
    }
}
