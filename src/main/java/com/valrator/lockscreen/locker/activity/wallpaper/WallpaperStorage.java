/*
 * Resolves, and creates where missing, the directories that hold wallpaper files, and lists the
 * files found in them. Two app-private folders under the data directory hold full-size and small
 * images; the download folders live on external storage when it is mounted and otherwise fall back
 * to app-private folders. Files are recognised by the "background_" prefix, which both file-naming
 * helpers produce. syncWallpaperFiles starts three independent threads with no ordering between
 * them and no completion signal.
 */
package com.valrator.lockscreen.locker.activity.wallpaper;

import android.content.Context;
import android.os.Environment;

import com.valrator.lockscreen.locker.utils.FileCopyUtils;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WallpaperStorage {

    /**
     * Relative path that getStorageDir appends to the external storage root.
     */
    public static final String catchDir = LockStyleConstants.diyLockerPathSuffix+"catch"+File.separator;

    /**
     * Refills the caller's list with the bundled asset first, then small private files, then
     * full-size private files, and returns the count, which is at least 1.
     */
    public static int collectWallpapers(ArrayList<String> wallpapers, Context context) {
        wallpapers.clear();
        wallpapers.add("file:///android_asset/wallpaper/default_wallpaper3.jpg");
        wallpapers.addAll(listSmallWallpapers(context));
        wallpapers.addAll(listWallpapers(context));
        return wallpapers.size();
    }

    public static ArrayList<String> listSmallWallpapers(Context context){
        ArrayList<String> wallpapers = new ArrayList<>();
        String path = WallpaperStorage.getSmallBackgroundDir(context);
        File folder = new File(path);
        // File.list returns null when the folder cannot be read, giving an empty result; only
        // names starting with "background_" are kept, in whatever order File.list returns them.
        if (folder != null && folder.exists()) {
            String[] list = folder.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith("background_");
                }
            });
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    wallpapers.add(path + list[i]);
                }
            }
        }
        return wallpapers;
    }


    /**
     * Lists only files directly in the private background folder; the download subfolder used when
     * storage is unmounted does not start with the prefix and is skipped.
     */
    public static ArrayList<String> listWallpapers(Context context){
        ArrayList<String> wallpapers = new ArrayList<>();
        String path = WallpaperStorage.getBackgroundDir(context);
        File folder = new File(path);
        if (folder != null && folder.exists()) {
            String[] list = folder.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith("background_");
                }
            });
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    wallpapers.add(path + list[i]);
                }
            }
        }
        return wallpapers;
    }

    public static String getDownloadWallpaperPath(Context context,String url){
        return getDownloadDir(context) + toBackgroundFileName(url);
    }

    public static String getSmallWallpaperPath(Context context,String url){
        return getSmallBackgroundDir(context) + toBackgroundFileName(url);
    }

    public static  String getDownloadPath(Context context, String name){
        return getDownloadDir(context) + name;
    }

    public static  String getSmallPath(Context context, String name){
        return getSmallBackgroundDir(context) + name;
    }



    /**
     * Uses the text after the last slash: "x/y/pic.jpg" becomes "background_pic.jpg"; a string
     * without a slash is used whole, and two URLs ending in the same name map to one file.
     */
    private static String toBackgroundFileName(String url){
        return "background_" + url.substring(url.lastIndexOf("/") + 1).trim();
    }


    /**
     * Second-level timestamp, so two calls within the same second return the same name; Locale.US
     * keeps the digits ASCII.
     */
    public static String newBackgroundFileName(){
        return "background_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date())+ ".jpg";
    }

    /**
     * Mounted storage gives an external download/wallpaper folder; otherwise a download folder
     * nested inside the private background folder. The mkdirs result is not checked.
     */
    public static String getDownloadDir(Context context){
        String background;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            background = Environment.getExternalStorageDirectory() + LockStyleConstants.diyLockerPathSuffix + "download"+File.separator+"wallpaper" + File.separator;
            File folder = new File(background);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } else {
            background = WallpaperStorage.getBackgroundDir(context) + "download" + File.separator;
            File folder = new File(background);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        return background;
    }

    /**
     * When storage is not mounted this returns the full-size private background folder, not the
     * small one.
     */
    public static String getSmallDir(Context context){
        String background;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            background = Environment.getExternalStorageDirectory() + LockStyleConstants.diyLockerPathSuffix + "download" + File.separator + "wallpaper_small" + File.separator;
            File folder = new File(background);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } else {
            background = WallpaperStorage.getBackgroundDir(context);
        }
        return background;
    }

    public static String getBackgroundDir(Context context) {
        String backgroundPath = context.getApplicationInfo().dataDir + File.separator + "background" + File.separator;
        File folder = new File(backgroundPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return backgroundPath;
    }

    public static String getSmallBackgroundDir(Context context) {
        String backgroundPath = context.getApplicationInfo().dataDir + File.separator + "background_small" + File.separator;
        File folder = new File(backgroundPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return backgroundPath;
    }

    /**
     * Looks for a file of the same name in the download folder: ".../background/background_a.jpg"
     * resolves to the download folder plus "background_a.jpg" if that file exists, else the input
     * path is returned unchanged.
     */
    public static String resolveLocalPath(Context context,String localPath){
        String downloadPath = getDownloadDir(context) + localPath.substring(localPath.lastIndexOf(File.separator) + 1).trim();
        return new File(downloadPath).exists() ? downloadPath : localPath;
    }



    /**
     * 同步已经下载的文件到新的路径
     */
    public static void syncWallpaperFiles(final Context context) {
        // All three threads run at once and swallow every exception: one clears the cache folder,
        // one copies from the small download folder into the private small folder, one copies from
        // the private folder into the download folder, each passing the "background_" prefix.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileCopyUtils.clearDirectory(WallpaperStorage.getStorageDir(context,catchDir));
                } catch (Exception ignored) {
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileCopyUtils.copyFiles(WallpaperStorage.getSmallDir(context),WallpaperStorage.getSmallBackgroundDir(context),"background_");
                } catch (Exception ignored) {
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileCopyUtils.copyFiles(WallpaperStorage.getBackgroundDir(context), WallpaperStorage.getDownloadDir(context), "background_");
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * With storage not mounted, path is ignored and the whole app cache directory is returned, so
     * syncWallpaperFiles then clears that directory.
     */
    public static String getStorageDir(Context mContext, String path) {
        String dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
            File diyLockerFile = new File(dir);
            if (!diyLockerFile.exists()) {
                diyLockerFile.mkdirs();
            }
        } else {
            dir = mContext.getCacheDir().getAbsolutePath();
        }
        return dir;
    }
}
