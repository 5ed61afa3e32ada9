/*
 * Reads and writes rows of the main_screen_style table in the database opened by
 * MainStyleDbHelper. insert and delete each run in their own transaction and report any failure as
 * 0. findId looks up a row id by style and file path and reports a miss as -1. toContentValues
 * builds the column map that insert expects from a StyleItem, so its keys must match the schema in
 * MainStyleDbHelper.onCreate.
 */
package com.valrator.lockscreen.locker.activity.lockstyle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MainStyleDao {

    private static final String TAG = MainStyleDao.class.getSimpleName();

    MainStyleDbHelper dbHelper;

    public MainStyleDao(Context context) {
        // Using the application context means the helper never holds the caller's Activity or
        // Service itself.
        dbHelper = new MainStyleDbHelper(context.getApplicationContext());
    }

    public long insert(ContentValues values) {
        long rowId = 0;

        if(values != null) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();

                // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected; a
                // thrown exception leaves 0 instead.
                rowId = db.insert("main_screen_style", null, values);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                rowId = 0;
            } finally {
                if(db != null) {
                    // endTransaction commits only when setTransactionSuccessful was reached, so
                    // after an exception the insert is rolled back.
                    db.endTransaction();
                }
            }
        }

        return rowId;
    }

    public int delete(StyleItem item) {
        int count = 0;

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();

            String sqlStr = "file_path = ?";
            // Rows are matched by file path only, so every row sharing item.filePath is removed
            // whatever its style; count is the number of deleted rows.
            count = db.delete("main_screen_style",
                    sqlStr,
                    new String[]{item.filePath});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            count = 0;
        } finally {
            if(db != null) {
                db.endTransaction();
            }
        }

        return count;
    }

    public long findId(final int style, final String filePath) {
        Cursor cursor = null;
        List<StyleItem> list = null;

        long id = -1;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // style is an int, so it is written into the SQL as a literal, while filePath is bound
            // as the one ? argument.
            String sqlQuery = new StringBuffer()
                .append("select * from ")
                .append("main_screen_style")
                .append(" where ")
                .append("style")
                .append(" = ")
                .append(style)
                .append(" AND ")
                .append("file_path")
                .append(" = ?")
                .toString();

            StyleItem item;

            cursor = db.rawQuery(sqlQuery, new String[]{filePath});

            while(cursor.moveToNext()) {
                item = new StyleItem(cursor);

                // The list is recreated on each pass, so after the loop it holds only the last
                // matching row, or stays null when nothing matched and id becomes -1.
                list = new ArrayList<StyleItem>();
                list.add(item);
            }

            item = list != null ? list.get(0) : null;

            if(item != null) {
                id = item.id;
            } else {
                id = -1;
            }
        } catch (Exception e) {
            id = -1;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    public ContentValues toContentValues(StyleItem item) {
        // Keys are the table's column names; _id is left out so SQLite assigns it on insert.
        ContentValues values = new ContentValues(5);

        values.put("title", item.title);

        values.put("style", item.style);

        values.put("file_path", item.filePath);
        values.put("download_url", item.downloadUrl);
        values.put("style_selected", item.styleSelected);

        return values;
    }

}
