package com.valrator.lockscreen.locker.activity.lockstyle.db;

import android.database.Cursor;

/**
 * One row of the main-screen style table (_id, title, style, download_url, file_path,
 * style_selected). style 4 is a theme unzipped into filePath; 0-3 are the built-in styles.
 * packageName is not stored: it names the installed theme package whose preview is shown.
 */
public class StyleItem {
    public long id;
    public String title;
    public int style;
    public String filePath;
    public String downloadUrl;
    public int styleSelected;
    public String packageName;

    public StyleItem() {
    }

    public StyleItem(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        style = cursor.getInt(cursor.getColumnIndexOrThrow("style"));
        downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
        filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
        styleSelected = cursor.getInt(cursor.getColumnIndexOrThrow("style_selected"));
    }
}
