/*
 * Stores downloaded themes as rows of the main_screen_theme table in the database opened by
 * ThemeDbHelper. ThemeDownloader inserts a row after unzipping a theme, reads its id back with
 * findId, and removes it with delete if that lookup fails. getAll loads every row, and
 * markSelected updates the style_selected flag. Each write method uses its own transaction and
 * swallows exceptions, returning 0 or doing nothing on failure.
 */
package com.valrator.lockscreen.locker.activity.lockstyle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ThemeDao {

    private static final String TAG = ThemeDao.class.getSimpleName();

    ThemeDbHelper dbHelper;

    public ThemeDao(Context context) {
        dbHelper = new ThemeDbHelper(context.getApplicationContext());
    }

    public long insert(ContentValues values) {
        long rowId = 0;

        if(values != null) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();

                // Returns the new row id, or -1 from SQLiteDatabase.insert when the row is
                // rejected; an exception yields 0.
                rowId = db.insert("main_screen_theme", null, values);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                rowId = 0;
            } finally {
                if(db != null) {
                    // Without setTransactionSuccessful, endTransaction rolls the insert back.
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
            // Deletes every row whose file_path equals item.filePath, regardless of its style or
            // id.
            count = db.delete("main_screen_theme",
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

    public List<StyleItem> getAll() {
        Cursor cursor = null;
        List<StyleItem> list = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String sqlQuery = new StringBuffer()
                    .append("select * from ")
                    .append("main_screen_theme")
                    .toString();

            StyleItem item;

            cursor = db.rawQuery(sqlQuery, null);
            // The list is created only after the query succeeds, so an empty table gives an empty
            // list while any exception gives null; callers must handle both.
            list = new ArrayList<StyleItem>();

            // Each row becomes a StyleItem through its Cursor constructor, in the order the query
            // returns them.
            while(cursor.moveToNext()) {
                item = new StyleItem(cursor);

                list.add(item);
            }
        } catch (Exception e) {
            list = null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public long findId(final int style, final String filePath) {
        Cursor cursor = null;
        List<StyleItem> list = null;

        long id = -1;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // style is appended as an int literal; only filePath is bound as an argument.
            String sqlQuery = new StringBuffer()
                    .append("select * from ")
                    .append("main_screen_theme")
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

                // A fresh list on every pass means only the last matching row survives the loop;
                // with no match, list stays null and id stays -1.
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

    /**
     * Sets style_selected to item.styleSelected on every row with item.style. For style 4 the
     * match is narrowed to item.filePath: with style 4, path /a and flag 1 it runs update
     * main_screen_theme set style_selected = 1 where style = 4 and file_path = ?. Rows of other
     * styles are not touched.
     */
    public void markSelected(StyleItem item) {
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();

            StringBuffer sqlBuf = new StringBuffer();
            // Stays empty unless the style 4 branch adds the path, so execSQL gets exactly one
            // argument per placeholder.
            Object[] bindArgs = {};

            sqlBuf.append("update ");
            sqlBuf.append("main_screen_theme");

            sqlBuf.append(" set ");
            sqlBuf.append("style_selected");
            sqlBuf.append(" = ");
            sqlBuf.append(item.styleSelected);

            sqlBuf.append(" where ");
            sqlBuf.append("style");
            sqlBuf.append(" = ");
            sqlBuf.append(item.style);

            // external themes are matched by their file path too
            if (item.style == 4) {
                sqlBuf.append(" and ");
                sqlBuf.append("file_path");
                sqlBuf.append(" = ?");
                bindArgs = new Object[]{item.filePath};
            }

            db.execSQL(sqlBuf.toString(), bindArgs);
            // On any exception the empty catch skips this line, so the update is rolled back and
            // the caller is not told.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    public ContentValues toContentValues(StyleItem item) {
        // Same column map as in MainStyleDao; _id is omitted so SQLite assigns it.
        ContentValues values = new ContentValues(5);

        values.put("title", item.title);

        values.put("style", item.style);

        values.put("file_path", item.filePath);
        values.put("download_url", item.downloadUrl);
        values.put("style_selected", item.styleSelected);

        return values;
    }

}
