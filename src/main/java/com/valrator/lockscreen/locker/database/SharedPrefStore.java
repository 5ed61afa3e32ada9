/*
 * Stores string settings as rows of the sharepref table, in place of a preferences file, and reads
 * them back as int, boolean or String. Typed put methods turn the value into text and go through
 * saveValue, which checks hasKey and then updates the row or inserts a new one. Typed get methods
 * go through readValue, which starts from a built-in default for known keys and replaces it with
 * the stored row if one exists. Each private operation opens a database from the shared
 * DatabaseHelper and closes it before returning. initDefaults moves older preference values in
 * once, guarded by first-run flags kept in the same table.
 */
package com.valrator.lockscreen.locker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;

public class SharedPrefStore{

    /**
     * Lazily created with double-checked locking; volatile makes the finished object visible to
     * other threads.
     */
    private static volatile SharedPrefStore instance;

    private DatabaseHelper dbHelper;

    public static SharedPrefStore getInstance(Context context){

        if(null == instance){
            synchronized (SharedPrefStore.class){
                if(null == instance){
                    instance = new SharedPrefStore(context);
                }
            }
        }

        return instance;
    }


    /**
     * dbHelper is always null here, since this constructor runs once per instance, so the check
     * always passes.
     */
    private SharedPrefStore(Context context){

        if(dbHelper == null){
            dbHelper = DatabaseHelper.getInstance(context);
        }
    }

    /**
     * Any exception while querying is swallowed, and the method then reports the key as absent.
     */
    private synchronized boolean hasKey(String key){
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                StringBuffer sb = new StringBuffer("select ");
                sb.append("SharedKey").append(" from ");
                sb.append("sharepref").append(" where ");
                sb.append("SharedKey").append(" = ? ");
                cursor = db.rawQuery(sb.toString(), new String[]{key});

                // One or more matching rows counts as present; duplicate rows for a key are not
                // treated differently.
                if (cursor != null && cursor.getCount() >= 1) return true;
            }
        } catch (Exception ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // The database is closed after every call, so each operation reopens it through the
            // helper.
            if (db != null) {
                db.close();
            }
        }

        return false;
    }

    /**
     * Adds a new row without checking for an existing key; saveValue makes that check first.
     */
    private synchronized void insertValue(String key, String value){
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                StringBuffer sb = new StringBuffer("insert into ");
                sb.append("sharepref").append(" (");
                sb.append("SharedKey").append(", ");
                sb.append("SharedValue").append(") values (?, ?)");

                db.execSQL(sb.toString(), new Object[]{key, value});
            }
        } catch (Exception ignored) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Upsert: an existing key has its value replaced in every matching row, a missing key gets a
     * new row. Both steps run under the same lock, so another call to this object cannot slip in
     * between.
     */
    private synchronized void saveValue(String key, String value){
        if(hasKey(key)) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                if (db != null && db.isOpen()) {
                    StringBuffer sb = new StringBuffer("update ");
                    sb.append("sharepref").append(" SET ");
                    sb.append("SharedValue").append(" = ? where ");
                    sb.append("SharedKey").append(" = ? ");

                    db.execSQL(sb.toString(), new String[]{value, key});
                }
            } catch (Exception ignored) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }

        } else {
            insertValue(key, value);
        }
    }

    /**
     * Precedence: stored value, then the default from the switch, then "" for unknown keys with no
     * row. A null key throws NullPointerException at the switch, before the database is opened.
     */
    private synchronized String readValue(String key){
        String value = "";

        switch (key){
            case "FIRST_SAVE_DATA":
                value = String.valueOf(true);
                break;
            case "UNLOCK_STYLE":
                value = String.valueOf(0);
                break;
            case "UNLOCK_PASSWORD_STYLE":
                value = String.valueOf(0);
                break;
            case "MAIN_SCREEN_STYLE":
                value = String.valueOf(0);
                break;
            case "UNLOCK_MODE":
                value = String.valueOf(0);
                break;
            case "APPLOCK_START":
                value = String.valueOf(false);
                break;
            case "TOPACTIVITY_PERMISSIONS":
                value = String.valueOf(false);
                break;
            case "UNLOCK_PASSWORD_DIGIT":
                value = String.valueOf(4);
                break;
            case "FIRST_SAVE_PASSWORD_DIGIT":
                value = String.valueOf(true);
                break;
            case "LATEST_WALLPAPER_CATEGORY":
                value = LockStyleConstants.categoryNames[0];
                break;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                StringBuffer sb = new StringBuffer("select ");
                sb.append("SharedValue").append(" from ");
                sb.append("sharepref").append(" where ");
                sb.append("SharedKey").append(" = ? ");
                cursor = db.rawQuery(sb.toString(), new String[]{key});

                // Only the first matching row is read; for example, with no row for
                // "UNLOCK_PASSWORD_DIGIT" the result stays "4".
                if (cursor != null && cursor.moveToNext()) {
                    value = cursor.getString(0);
                }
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

        return value;
    }

    // Copies the values kept in the old preferences into the database on first run.
    public void initDefaults(){
        // Old values are read from BasedPrefs, with the same defaults readValue would give.
        BasedPrefs oldPrefs = new BasedPrefs(LockerApplication.getInstance());

        // On first run no row exists, so this reads the default "true"; storing false afterwards
        // keeps the block from running again.
        if(getBoolean("FIRST_SAVE_PASSWORD_DIGIT")){
            int uppdReal = oldPrefs.getInt("UNLOCK_PASSWORD_DIGIT", 4);
            putInt("UNLOCK_PASSWORD_DIGIT", uppdReal);

            putBoolean("FIRST_SAVE_PASSWORD_DIGIT", false);
        }

        if(getBoolean("FIRST_SAVE_DATA")) {
            int unlockStyle = oldPrefs.getInt("UNLOCK_STYLE", 0);
            putInt("UNLOCK_STYLE", unlockStyle);

            // The old password style is kept under a different key, "UNLOCK_PASSWORD_STYLE_PAST",
            // and is stored here as "UNLOCK_PASSWORD_STYLE".
            int uProf = oldPrefs.getInt("UNLOCK_PASSWORD_STYLE_PAST", 0);
            putInt("UNLOCK_PASSWORD_STYLE", uProf);

            int mainScreen = oldPrefs.getInt("MAIN_SCREEN_STYLE", 0);
            putInt("MAIN_SCREEN_STYLE", mainScreen);

            int unlockMode = oldPrefs.getInt("UNLOCK_MODE", 0);
            putInt("UNLOCK_MODE", unlockMode);

            putBoolean("FIRST_SAVE_DATA", false);
        }
    }
    
    public synchronized int getInt(String key){
        // Throws NumberFormatException when readValue returns "" (unknown key, no row) or any
        // other non-numeric text.
        return Integer.valueOf(readValue(key));
    }
    
    public synchronized boolean getBoolean(String key){
        // Anything other than "true", ignoring case, gives false, including "" for an unknown key.
        return Boolean.valueOf(readValue(key));
    }
    
    public synchronized String getString(String key){
        
        return readValue(key);
    }
    
    public synchronized void putInt(String key, int value){
        saveValue(key, String.valueOf(value));
    }
    
    public synchronized void putBoolean(String key, boolean value){
        saveValue(key, String.valueOf(value));
    }
    
    public synchronized void putString(String key, String value){
        // String.valueOf turns a null value into the text "null", and that text is what gets
        // stored.
        saveValue(key, String.valueOf(value));
    }
}
