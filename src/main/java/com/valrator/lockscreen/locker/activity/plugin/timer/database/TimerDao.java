/*
 * Stores timer entries in the single timer table of TimerDbHelper's database and turns its rows
 * back into TimerData objects. Callers build ContentValues with toValues for insert or
 * toValuesWithId for update, while delete needs only the entry's id. Each write runs in its own
 * transaction, and every method swallows exceptions, so failure shows up only as a return of 0 or
 * null.
 */
package com.valrator.lockscreen.locker.activity.plugin.timer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TimerDao {

    private static final String TAG = TimerDao.class.getName();
    /**
     * Created from the application context so the dao does not hold on to a shorter-lived context
     * passed in.
     */
    TimerDbHelper dbHelper;

    public TimerDao(Context context) {
        dbHelper = new TimerDbHelper(context.getApplicationContext());
    }

    /**
     * Returns the new row id, or 0 when values is null, the insert fails or an exception is
     * thrown.
     */
    public long insert(ContentValues values) {
        long result = 0;
        if (values == null)
            return result;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            long ret = db.insert("timer", null, values);
            // Returning here skips setTransactionSuccessful, so endTransaction in the finally
            // block rolls the transaction back.
            if (ret < 0) {
                return result;
            }
            result = ret;
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;
    }


    /**
     * Deletes by _id only and returns the number of rows removed, or 0 when none match; a null
     * timerData throws inside the try, the exception is caught and 0 is returned.
     */
    public int delete(TimerData timerData) {
        int reuslt = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            reuslt = db.delete("timer", "_id = ?",
                    new String[]{String.valueOf(timerData.id)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return reuslt;
    }

    /**
     * Returns every row ordered by time ascending; an empty table gives an empty list, while an
     * exception gives null, so callers must handle both.
     */
    public List<TimerData> queryAll() {
        Cursor c = null;
        List<TimerData> list = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            StringBuffer sb = new StringBuffer("select * from ");
            sb.append("timer");
            sb.append(" order by ");
            sb.append("time");
            sb.append(" ASC");
            c = db.rawQuery(sb.toString(), null);
            list = new ArrayList<TimerData>();
            while (c.moveToNext()) {
                list.add(new TimerData(c));
            }
        } catch (Exception ex) {
            list = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Like queryAll but limited to rows whose type is 1001; the empty column array makes the query
     * select all columns.
     */
    public List<TimerData> queryTimedItems() {
        Cursor c = null;
        List<TimerData> list = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            c = db.query("timer", new String[]{},
                    "type=?",
                    new String[]{String.valueOf(1001)}, null, null,
                    "time ASC");
            list = new ArrayList<TimerData>();
            while (c.moveToNext()) {
                list.add(new TimerData(c));
            }
        } catch (Exception ex) {
            list = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Returns the row with sub_type 100201, or null if none exists or the query fails; if several
     * rows match, the last one the cursor reads is returned.
     */
    public TimerData queryCouples() {
        Cursor c = null;
        TimerData data = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            c = db.query("timer", new String[]{},
                    "sub_type=?",
                    new String[]{String.valueOf(100201)}, null, null, null);
            while (c.moveToNext()) {
                data = new TimerData(c);
            }
        } catch (Exception ex) {
            data = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }

    /**
     * values must carry "_id", as toValuesWithId provides; without it unboxing throws, the
     * exception is caught and 0 rows are reported. The id is removed from the caller's values
     * before updating, so the update never writes the key column and the same object no longer
     * holds the id afterwards.
     */
    public int update(ContentValues values) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            int id = values.getAsInteger("_id");
            values.remove("_id");
            result = db.update("timer", values, "_id = ?",
                    new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Leaves out _id so that on insert SQLite assigns the INTEGER PRIMARY KEY itself.
     */
    public ContentValues toValues(TimerData timerData) {
        ContentValues values = new ContentValues(7);
        values.put("type", timerData.type);
        values.put("sub_type", timerData.subType);
        values.put("title", timerData.title);
        values.put("time", timerData.time);
        values.put("icon_path", timerData.iconPath);
        values.put("notify_switch", timerData.notifySwitch);
        values.put("notification_bar_switch", timerData.notificationBarSwitch);
        values.put("uuid", timerData.uuid);

        return values;
    }

    /**
     * Includes _id, which update reads to pick the row to change.
     */
    public ContentValues toValuesWithId(TimerData timerData) {
        ContentValues values = new ContentValues(8);
        values.put("_id", timerData.id);
        values.put("type", timerData.type);
        values.put("sub_type", timerData.subType);
        values.put("title", timerData.title);
        values.put("time", timerData.time);
        values.put("icon_path", timerData.iconPath);
        values.put("notify_switch", timerData.notifySwitch);
        values.put("notification_bar_switch", timerData.notificationBarSwitch);
        values.put("uuid", timerData.uuid);

        return values;
    }
}
