package com.valrator.lockscreen.locker.activity.password.pattern.storage;

import android.database.Cursor;

/**
 * One row of pattern.db. resourceType 1001 is a built-in set (category indexes the built-in icon
 * sets), 1002 a downloaded set unzipped into filePath. openOrClose 1 offers it in the pickers;
 * order is its place in the list.
 */
public class PatternItem {
    public long id;
    public int resourceType;
    public String title;
    public int category;
    public String filePath;
    public String downloadUrl;
    public int openOrClose;
    public int order;

    public PatternItem() {
    }

    public PatternItem(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        resourceType = cursor.getInt(cursor.getColumnIndexOrThrow("resource_type"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("pattern_title"));
        category = cursor.getInt(cursor.getColumnIndexOrThrow("pattern_category"));
        filePath = cursor.getString(cursor.getColumnIndexOrThrow("pattern_file_path"));
        downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("pattern_download_url"));
        openOrClose = cursor.getInt(cursor.getColumnIndexOrThrow("open_or_close"));
        order = cursor.getInt(cursor.getColumnIndexOrThrow("_order"));
    }
}
