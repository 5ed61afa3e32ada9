/*
 * Copies a theme zip out of another installed package's assets into the lock-style directory on
 * external storage. It then unzips the zip and records it as a style row in the database.
 * copyFromPackage has to run first, because readThemeFile unzips the file it wrote. The
 * preferences store keeps boolean flags under two kinds of keys: the theme package name gates the
 * copy, and fileInZipName marks whether the unzip and database insert have already succeeded.
 */
package com.valrator.lockscreen.locker.theme.install;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.activity.lockstyle.db.StyleItem;
import com.valrator.lockscreen.locker.activity.lockstyle.db.ThemeDao;
import com.valrator.lockscreen.locker.prefs.MainScreenStylePrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ZipUtils;
import com.valrator.lockscreen.locker.utils.FileCopyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ThemeAssetInstaller {
    private final MainScreenStylePrefs stateStore;
    private final ThemeDao dbHelper;
    private Context context;

    public ThemeAssetInstaller(Context context) {
        this.context = context;
        stateStore = new MainScreenStylePrefs(this.context);
        dbHelper = new ThemeDao(this.context);
    }

    /**
     * Does nothing when the package context cannot be created or external storage is not mounted.
     * Any exception during open or copy is printed and swallowed, and the asset stream is closed
     * in the finally block either way.
     */
    public void copyFromPackage(String themePackageName, String zipName) {
        Context themeContext = getPackageContext(context, themePackageName);
        if (themeContext != null) {
            InputStream inputStream = null;
            try {
                inputStream = themeContext.getAssets().open(zipName);
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    File lockerDir = new File(LockerUtils.getLockStyleDir(context));
                    if (!lockerDir.exists() || lockerDir.exists() && !lockerDir.isDirectory()) {
                        lockerDir.mkdirs();
                    }
                    File file = new File(lockerDir, zipName);
                    // A missing target file resets this package's flag to false, which forces the
                    // copy below; an existing file is copied over only while the flag is false.
                    if (!file.exists()) {
                        stateStore.putBoolean(themePackageName, false);
                        file.createNewFile();
                    }
                    if (!stateStore.getBoolean(themePackageName, false)) {
                        FileCopyUtils.copy(inputStream, new FileOutputStream(file));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Returns the extracted folder, or null when nothing was extracted or any exception occurs.
     * The zip path is built by string concatenation, so the directory string must end with a
     * separator.
     */
    public String readThemeFile(String zipThemeName, String fileInZipName) {
        String themeFolder = null;
        try {
            String dir = LockerUtils.getLockStyleDir(context);
            if (!stateStore.getBoolean(fileInZipName, false)) {
                // Not installed yet: unzip and register the theme in the database
                themeFolder = ZipUtils.unzipFile(dir + zipThemeName, dir);
                if (!TextUtils.isEmpty(themeFolder)) {
                    StyleItem styleItem = new StyleItem();
                    styleItem.title = zipThemeName;
                    styleItem.style = 4;
                    styleItem.filePath = themeFolder;
                    styleItem.downloadUrl = fileInZipName;
                    styleItem.styleSelected = 0;
                    // The flag becomes true only when the inserted row can be found again by style
                    // and folder. Otherwise the row is deleted and the flag stays false, so the
                    // next call unzips and inserts again. If the insert itself returns -1, the
                    // flag is left untouched but the folder is still returned.
                    if (dbHelper.insert(dbHelper.toContentValues(styleItem)) != -1L) {
                        long id = dbHelper.findId(styleItem.style, themeFolder);
                        if (id != -1L) {
                            styleItem.id = id;
                            stateStore.putBoolean(fileInZipName, true);
                        } else {
                            dbHelper.delete(styleItem);
                            stateStore.putBoolean(fileInZipName, false);
                        }
                    }
                }
            } else {
                // This branch writes no database row and returns whatever unzipDirectories reports
                // as the folder.
                themeFolder = ZipUtils.unzipDirectories(dir + zipThemeName, dir);
            }
        } catch (Exception e) {
            themeFolder = null;
        }
        return themeFolder;
    }


    /**
     * Yields null instead of throwing when the package cannot be loaded, which copyFromPackage
     * treats as nothing to copy.
     */
    private Context getPackageContext(Context context, String packageName) {
        Context packageContext = null;
        try {
            packageContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            // package not available: no context
        }
        return packageContext;
    }
}
