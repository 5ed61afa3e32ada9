package com.valrator.lockscreen.locker.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherItem;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperItem;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.image.BitmapBlur;
import com.valrator.lockscreen.locker.utils.image.ImageCache;
import com.valrator.lockscreen.locker.utils.watcher.CalculatorWatcher;
import com.valrator.lockscreen.locker.utils.watcher.ClockWatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, views and services: the file paths of the user's
 * pictures and wallpaper, bitmap files, the wallpaper caches, launches and system checks.
 */
public class LockerUtils {

    /**
     * Chat apps whose messages are kept apart by title, not only by package.
     */
    public static final List<String> chatPackages = Arrays.asList(
            "com.whatsapp", "jp.naver.line.android", "com.tencent.mm", "com.facebook.orca",
            "com.kakao.talk", "com.viber.voip", "com.tencent.mobileqq", "com.google.android.talk");

    /**
     * Social apps offered as icons on the message cards, in this order.
     */
    public static final List<String> socialPackages = Arrays.asList(
            "com.facebook.katana", "com.whatsapp", "com.twitter.android", "com.instagram.android",
            "com.facebook.orca", "jp.naver.line.android", "com.tencent.mm", "com.snapchat.android");

    /**
     * Known home-screen apps; they are never listed as apps or message sources.
     */
    public static final List<String> launcherPackages = Arrays.asList(
            "com.android.launcher", "com.android.launcher2", "com.android.launcher3",
            "com.google.android.launcher", "com.google.android.apps.nexuslauncher",
            "com.sec.android.app.launcher", "com.sec.android.app.twlauncher", "com.miui.home",
            "com.huawei.android.launcher", "com.htc.launcher", "com.lge.launcher2",
            "com.sonyericsson.home", "com.teslacoilsw.launcher", "home.solo.launcher.free");

    private static final String[] cleanerPackages = {"cn.com.opda.android.clearmaster",
            "com.qihoo.security", "com.cleanmaster.mguard", "com.dianxinos.optimizer.duplay"};

    /*---------------------------------------------------
     * paths
     *---------------------------------------------------*/

    /**
     * A file in the app's files directory.
     */
    public static String getDataPath(Context context, String name) {
        return context.getFilesDir().getAbsolutePath() + File.separator + name;
    }

    /**
     * The current wallpaper of the lock screen.
     */
    public static String getBackgroundPath(Context context) {
        return getDataPath(context, "background.png");
    }

    /**
     * Shared files go to the external app folder so that other apps can read them.
     */
    public static String getShareHeaderPath(Context context) {
        return SystemUtils.getAppStorageDir() + "share_header.png";
    }

    public static String getTattooLockerPhotoPath(Context context) {
        return SystemUtils.getAppStorageDir() + "share_locker.png";
    }

    /**
     * Where the camera writes a new photo.
     */
    public static String getCameraImagePath() {
        return SystemUtils.getAppStorageDir() + "temp.png";
    }

    public static String getMyPhotoPath(Context context) {
        return getDataPath(context, "myphoto.jpg");
    }

    public static String getMyPhotoMaskPath(Context context) {
        return getDataPath(context, "myphoto_mask.jpg");
    }

    public static String getMyBoyPath(Context context) {
        return getDataPath(context, "myboy.jpg");
    }

    public static String getMyBoyMaskPath(Context context) {
        return getDataPath(context, "myboy_mask.jpg");
    }

    public static String getMyGirlPath(Context context) {
        return getDataPath(context, "mygirl.jpg");
    }

    public static String getMyGirlMaskPath(Context context) {
        return getDataPath(context, "mygirl_mask.jpg");
    }

    public static String getPuzzlePath(Context context) {
        return getDataPath(context, "puzzle.jpg");
    }

    public static String getPuzzleMaskPath(Context context) {
        return getDataPath(context, "puzzle_mask.jpg");
    }

    public static String getOnlineStylePath(Context context) {
        return getDataPath(context, "online_style.png");
    }

    /**
     * Digit pictures of the D-picture style (3), index "0".."9"; the editors save them under the
     * same names through getDataPath.
     */
    public static String getPnInPath(Context context, String index) {
        return getDataPath(context, "pnin_" + index + ".jpg");
    }

    public static String getPnInMaskPath(Context context, String index) {
        return getDataPath(context, "pnin_mask_" + index + ".jpg");
    }

    public static String getPpInPath(Context context, String index) {
        return getDataPath(context, "ppin_" + index + ".jpg");
    }

    public static String getPpInMaskPath(Context context, String index) {
        return getDataPath(context, "ppin_mask_" + index + ".jpg");
    }

    public static String getLnInPath(Context context, String index) {
        return getDataPath(context, "lnin_" + index + ".jpg");
    }

    public static String getLnInMaskPath(Context context, String index) {
        return getDataPath(context, "lnin_mask_" + index + ".jpg");
    }

    public static String getCnInPath(Context context, String index) {
        return getDataPath(context, "cnin_" + index + ".jpg");
    }

    public static String getCnInMaskPath(Context context, String index) {
        return getDataPath(context, "cnin_mask_" + index + ".jpg");
    }

    /**
     * One piece of the grid picture (style 11).
     */
    public static String getGridImagePath(Context context, String index) {
        return getDataPath(context, "gpin_" + index + ".jpg");
    }

    public static String getGpInMaskPath(Context context, String index) {
        return getDataPath(context, "gpin_mask_" + index + ".jpg");
    }

    /**
     * Custom pattern images (PATTERN_OUT_APP), written by the crop screen.
     */
    public static String getPtNormalPath(Context context) {
        return getDataPath(context, "ptnormal.png");
    }

    public static String getPtPressedPath(Context context) {
        return getDataPath(context, "ptpressed.png");
    }

    /**
     * Pattern images of the chosen built-in theme (PATTERN_IN_APP).
     */
    public static String getPtInNormalPath(Context context) {
        return getDataPath(context, "ptin_normal.png");
    }

    public static String getPtInPressedPath(Context context) {
        return getDataPath(context, "ptin_pressed.png");
    }

    /**
     * Prefix of the two couples-timer photos.
     */
    public static String getPluginCouplesPrefix(Context context) {
        return getDataPath(context, "couples_");
    }

    public static String getPtLeftPath(String prefix) {
        return prefix + "ptleft.png";
    }

    public static String getPtRightPath(String prefix) {
        return prefix + "ptright.png";
    }

    /**
     * Cell images 0..8 of the mixed pattern.
     */
    public static String getMixPtNormalPath(Context context, int index) {
        return getDataPath(context, "mixpt_normal_" + index + ".png");
    }

    public static String getMixPtPressedPath(Context context, int index) {
        return getDataPath(context, "mixpt_pressed_" + index + ".png");
    }

    /**
     * Custom number-key shapes (style 1000).
     */
    public static String getNmInNormalPath(Context context) {
        return getDataPath(context, "nmin_normal.png");
    }

    public static String getNmInPressedPath(Context context) {
        return getDataPath(context, "nmin_pressed.png");
    }

    /**
     * Images 1..9 of a downloaded pattern folder (9 normal and 9 pressed files).
     */
    public static String getNormalPath(String dir, int index) {
        return dir + File.separator + "normal_" + index + ".png";
    }

    public static String getPressedPath(String dir, int index) {
        return dir + File.separator + "pressed_" + index + ".png";
    }

    /**
     * Key images of a theme folder.
     */
    public static String getUnpressPath(String dir) {
        return dir + File.separator + "unpress.png";
    }

    public static String getPressPath(String dir) {
        return dir + File.separator + "press.png";
    }

    public static String getPreviewPath(String dir) {
        return dir + File.separator + "preview.jpg";
    }

    public static String getConfPath(String dir) {
        return dir + File.separator + "config.json";
    }

    /**
     * Downloaded style zips and their unzipped folders; ends with a separator.
     */
    public static String getLockStyleDir(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "mainscreentheme").getPath()
                + File.separator;
    }

    /**
     * The zip the download manager writes for url (its last path segment).
     */
    public static String getLockStyleFilePath(Context context, String url) {
        return getLockStyleDir(context) + url.substring(url.lastIndexOf("/") + 1);
    }

    public static String getDownloadedFilePath(Context context, String url) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                url.substring(url.lastIndexOf("/") + 1)).getPath();
    }

    /**
     * Thumbnail URL of an online wallpaper: the server keeps a 320x480 copy beside each image.
     */
    public static String getResizedWallpaperPath(WallpaperItem item) {
        return item.imageUrl + "_320x480.jpg";
    }

    /**
     * Where downloaded pattern zips are unzipped; made when missing and ends with a separator.
     */
    public static String getExternalDownloadDir(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pattern");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * File path of a picked image: the path of a file Uri, or the media store's data column.
     * Returns null when neither is known.
     */
    public static String getImagePathFromUri(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A stored password colour with no alpha byte is read as opaque: 0xffffff is opaque white.
     */
    public static int opaqueIfNoAlpha(int color) {
        return (color & 0xff000000) == 0 ? color | 0xff000000 : color;
    }

    /**
     * Decodes a picked image from its Uri with the given options (null for the defaults). The
     * stream is closed whether or not the decode succeeds.
     */
    public static Bitmap decodeUri(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /*---------------------------------------------------
     * bitmap files
     *---------------------------------------------------*/

    /**
     * Writes bitmap to path, making the folder first. A null bitmap or a failed write leaves no
     * new file.
     */
    public static void saveBitmapWithQuality(String path, Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(path);
            bitmap.compress(format, quality, out);
            out.flush();
        } catch (Exception ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void saveBitmapWithFormat(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        saveBitmapWithQuality(path, bitmap, 100, format);
    }

    public static void saveBitmapPng(String path, Bitmap bitmap) {
        saveBitmapWithFormat(path, bitmap, Bitmap.CompressFormat.PNG);
    }

    /**
     * Saves bitmap stretched to width x height.
     */
    public static void saveBitmapPngToPath(String path, Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        saveBitmapPng(path, scaled);
        if (scaled != bitmap) {
            scaled.recycle();
        }
    }

    /**
     * Writes a JPEG copy of src sized to width x height.
     */
    public static void compressImageFile(String src, String dst, int width, int height) {
        Bitmap bitmap = ImageCache.decodeBitmap(null, src, width, height);
        if (bitmap == null) {
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        saveBitmapWithQuality(dst, scaled, 90, Bitmap.CompressFormat.JPEG);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        bitmap.recycle();
    }

    public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns a rotated copy and recycles the source.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Icons are designed for density 2 (xhdpi); this is how much larger they draw here.
     */
    public static float getScreenScaleFactor() {
        return ScreenSize.getInstance().density / 2f;
    }

    private static Bitmap scaleByScreen(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        float scale = getScreenScaleFactor();
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap loadScaledResourceBitmap(Resources resources, int resId) {
        return scaleByScreen(BitmapFactory.decodeResource(resources, resId));
    }

    public static Bitmap loadScaledFileBitmap(String path) {
        return scaleByScreen(BitmapFactory.decodeFile(path));
    }

    /**
     * The custom images (PATTERN_OUT_APP) or the built-in theme images, by source.
     */
    public static Bitmap loadPatternBitmapNoScale(String source, String inAppPath, String outAppPath) {
        return BitmapFactory.decodeFile("PATTERN_OUT_APP".equals(source) ? outAppPath : inAppPath);
    }

    public static Bitmap loadPatternBitmap(String source, String inAppPath, String outAppPath) {
        return scaleByScreen(loadPatternBitmapNoScale(source, inAppPath, outAppPath));
    }

    public static Drawable createPatternDrawable(Resources resources, String source, String outAppPath, String inAppPath) {
        return new BitmapDrawable(resources, loadPatternBitmapNoScale(source, inAppPath, outAppPath));
    }

    public static Drawable createDrawableFromFile(Resources resources, String path) {
        return new BitmapDrawable(resources, BitmapFactory.decodeFile(path));
    }

    /**
     * Decode options that keep the picture at least width x height, in ARGB_8888.
     */
    public static BitmapFactory.Options getDecodeOptions(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = ImageCache.sampleSize(options, width, height);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * For a retry after running out of memory: half the size and 2 bytes per pixel.
     */
    public static BitmapFactory.Options getReducedDecodeOptions(String path, int width, int height) {
        BitmapFactory.Options options = getDecodeOptions(path, width, height);
        options.inSampleSize *= 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /**
     * Writes the two drawables as the built-in pattern images (PATTERN_IN_APP).
     */
    public static void copyWallpaperToAppDir(Context context, int normalRes, int pressedRes) {
        Bitmap normal = BitmapFactory.decodeResource(context.getResources(), normalRes);
        saveBitmapPng(getPtInNormalPath(context), normal);
        Bitmap pressed = BitmapFactory.decodeResource(context.getResources(), pressedRes);
        saveBitmapPng(getPtInPressedPath(context), pressed);
        if (normal != null) {
            normal.recycle();
        }
        if (pressed != null) {
            pressed.recycle();
        }
    }

    /**
     * Makes the file at path, or the asset of that name when there is no such file, the lock
     * screen wallpaper.
     */
    public static void copyWallpaperToAppDir(String path) {
        Context context = LockerApplication.getInstance();
        try {
            InputStream in = new File(path).exists() ? new FileInputStream(path) : context.getAssets().open(path);
            FileCopyUtils.copyToFile(in, getBackgroundPath(context));
        } catch (Exception ignored) {
        }
    }

    /**
     * Fallback share picture when the banner cannot be drawn.
     */
    public static void copyShareFbImage(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_locker_logo);
        saveBitmapPng(path, bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /*---------------------------------------------------
     * wallpaper caches
     *---------------------------------------------------*/

    private static void recycleCached(Context context, String key) {
        Bitmap bitmap = ImageCache.getInstance(context).remove(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleWallpaperBitmaps(Context context) {
        recycleCached(context, getBackgroundPath(context));
    }

    public static void recycleBlurBitmaps(Context context) {
        recycleCached(context, "KEY_WALLPAPER_BLUR");
        recycleCached(context, "KEY_WALLPAPER_BG_BLUR");
    }

    public static void recycleAllWallpaperBitmaps(Context context) {
        recycleWallpaperBitmaps(context);
        recycleBlurBitmaps(context);
    }

    /**
     * Puts the given wallpaper, or the one decoded from the wallpaper file when null, into the
     * image cache under its path.
     */
    public static void loadWallpaperBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            ImageCache.getInstance(context).decodeAndCache(getBackgroundPath(context),
                    ScreenSize.getInstance().width, ScreenSize.getInstance().height, true);
        } else {
            ImageCache.getInstance(context).put(getBackgroundPath(context), bitmap);
        }
    }

    /**
     * Builds the two blurred wallpapers the lock screen shows: KEY_WALLPAPER_BG_BLUR at the
     * strength BACKGROUND_BLUR_PROGRESS / 10 (none below 10), and KEY_WALLPAPER_BLUR over it.
     * The given bitmap stays the caller's.
     */
    public static void applyBackgroundBlur(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        recycleBlurBitmaps(context);
        ImageCache cache = ImageCache.getInstance(context);
        int radius = new BasedPrefs(context).getInt("BACKGROUND_BLUR_PROGRESS", 0) / 10;
        Bitmap base = bitmap;
        if (radius >= 1) {
            base = BitmapBlur.blur(bitmap, radius);
            cache.put("KEY_WALLPAPER_BG_BLUR", base);
        }
        cache.put("KEY_WALLPAPER_BLUR", BitmapBlur.blur(base));
    }

    /**
     * Rebuilds the wallpaper caches from the wallpaper file after it or the blur level changed.
     */
    public static void refreshBlurWallpaper(Context context) {
        recycleAllWallpaperBitmaps(context);
        Bitmap bitmap = ImageCache.decodeBitmap(null, getBackgroundPath(context),
                ScreenSize.getInstance().width, ScreenSize.getInstance().height);
        applyBackgroundBlur(context, bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Tells the lock screen to drop its wallpaper (LockScreenManager's ACTION_CHANGE_WALLPAPER).
     */
    public static void broadcastWallpaperTypeZero(Context context) {
        Intent intent = new Intent("ACTION_CHANGE_WALLPAPER");
        intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000000);
        context.sendBroadcast(intent);
    }

    /**
     * Tells the lock screen to load the wallpaper again.
     */
    public static void broadcastWallpaperTypeTwo(Context context) {
        Intent intent = new Intent("ACTION_CHANGE_WALLPAPER");
        intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000002);
        context.sendBroadcast(intent);
    }

    public static void notifyWallpaperChanged(Context context) {
        broadcastWallpaperTypeZero(context);
        broadcastWallpaperTypeTwo(context);
    }

    /*---------------------------------------------------
     * launches and screens
     *---------------------------------------------------*/

    /**
     * Opens the gallery; the result comes back with request code 16.
     */
    public static void pickImageFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, 16);
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.core_no_gallery);
        }
    }

    /**
     * May be called from a loader thread.
     */
    public static void showLoadFailed(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(activity, R.string.core_load_failed);
            }
        });
    }

    /**
     * The picture could not be read: says so and opens the gallery for another one.
     */
    public static void showPictureLostAndPick(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(activity, R.string.core_picture_lost);
                pickImageFromGallery(activity);
            }
        });
    }

    /**
     * Opens the app, or its system settings page when it has no launcher entry.
     */
    public static void launchAppOrSettings(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts what the user picked on the lock screen once it is unlocked. The app's own screens
     * are named by class (the plugin screen gets its plugin number), a "PACKAGE_CHECK_" card or
     * tool opens its page of the app as the status-bar tools do, a settings action or the
     * set-message card opens that settings page, the phone app dials the number in param, the
     * messages app opens its inbox, and any other package is launched. An ad click, an empty name
     * and any other pseudo name start nothing.
     */
    public static void handleAction(Context context, String packageName, Object param) {
        if (TextUtils.isEmpty(packageName) || "EXTRA_ADS_URL".equals(packageName)) {
            return;
        }
        Intent intent;
        if (packageName.startsWith(context.getPackageName() + ".")) {
            intent = new Intent();
            intent.setClassName(context, packageName);
            if (param instanceof Integer) {
                intent.putExtra("EXTRA_PLUGIN", (Integer) param);
            }
        } else if (packageName.startsWith("PACKAGE_CHECK_")) {
            intent = new Intent("SOLO_LOCKER_EXTRA_STATUSBAR").setPackage(context.getPackageName());
            intent.putExtra("EXTRA_NOTIFICATION_FROM", "EXTRA_NOTIFICATION_FROM");
            intent.putExtra("EXTRA_NOTIFICATION", "PACKAGE_CHECK_MORE_WALLPAPER".equals(packageName) ? 1
                    : "PACKAGE_CHECK_PLUGIN_TIMER".equals(packageName) ? 6 : 3);
        } else if (packageName.startsWith("android.settings.")) {
            intent = new Intent(packageName);
        } else if ("set.message".equals(packageName)) {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        } else if ("com.android.phone".equals(packageName)) {
            if (param instanceof String && !TextUtils.isEmpty((String) param)) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + param));
            } else {
                intent = new Intent(Intent.ACTION_DIAL);
            }
        } else if ("com.android.mms".equals(packageName)) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
        } else {
            CalculatorWatcher.launchApp(context, packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the notification access page (the accessibility page below Android 4.3); the result
     * comes back with request code 33.
     */
    public static void openNotificationAccessSettings(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 18) {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        } else {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        try {
            activity.startActivityForResult(intent, 33);
        } catch (Exception ignored) {
        }
    }

    /**
     * Searches YouTube for the app's how-to videos.
     */
    public static void openYoutubeVideo(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query="
                + Uri.encode(activity.getString(R.string.app_name))));
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Explains that a cleaner app must keep the locker running and offers to open the installed
     * cleaner.
     */
    public static void showCleanerDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.core_cleaner_title)
                .setMessage(R.string.core_cleaner_message)
                .setPositiveButton(R.string.core_cleaner_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (String pkg : cleanerPackages) {
                            if (hasPackage(activity, pkg)) {
                                CalculatorWatcher.launchApp(activity, pkg);
                                break;
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * True while DownloadManager is enabled. When it was disabled, its settings page is opened.
     */
    public static boolean openDownloadsAppSettings(Context context) {
        String pkg = "com.android.providers.downloads";
        int state;
        try {
            state = context.getPackageManager().getApplicationEnabledSetting(pkg);
        } catch (Exception e) {
            return false;
        }
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
            return false;
        }
        return context.getSystemService(Context.DOWNLOAD_SERVICE) instanceof DownloadManager;
    }

    public static void showNotification(Context context, String title, String text, int id,
                                        PendingIntent contentIntent, RemoteViews views) {
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.core_notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContent(views)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /*---------------------------------------------------
     * apps
     *---------------------------------------------------*/

    public static boolean hasPackage(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    private static List<ResolveInfo> queryHomeApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * The launcher chosen as default, or null when none is chosen.
     */
    public static String getDefaultHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    public static boolean isHomePackage(Context context, String packageName) {
        for (ResolveInfo info : queryHomeApps(context)) {
            if (info.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPreferredLauncher(Context context, String packageName) {
        return packageName != null && packageName.equals(getDefaultHomePackage(context));
    }

    /**
     * Adds this app and every home-screen app.
     */
    public static void addExcludedPackages(ArrayList<String> packages, Context context) {
        packages.add(context.getPackageName());
        for (ResolveInfo info : queryHomeApps(context)) {
            packages.add(info.activityInfo.packageName);
        }
    }

    /**
     * Adds the packages of apps the user installed that have a launcher entry.
     */
    public static void loadUserInstalledApps(PackageManager packageManager, ArrayList<String> packages) {
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            if (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                packages.add(info.packageName);
            }
        }
    }

    /**
     * Adds one item per launcher entry of other apps, with label and icon.
     */
    public static void loadLauncherApps(Context context, ArrayList<AppLauncherItem> items) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (pkg.equals(context.getPackageName())) {
                continue;
            }
            AppLauncherItem item = new AppLauncherItem();
            item.pkgName = pkg;
            item.label = String.valueOf(info.loadLabel(pm));
            item.icon = info.loadIcon(pm);
            items.add(item);
        }
    }

    /**
     * Titles of the notification ringtones; ids maps each title to its media id.
     */
    public static String[] loadNotificationRingtones(Context context, HashMap<String, Integer> ids) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            titles.add(title);
            ids.put(title, cursor.getInt(RingtoneManager.ID_COLUMN_INDEX));
        }
        return titles.toArray(new String[titles.size()]);
    }

    public static String getTopPackageName(Context context) {
        ComponentName top = TopActivityUtils.getTopActivity(context,
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        return top == null ? "" : top.getPackageName();
    }

    public static String getTopActivityClassName(Context context) {
        ComponentName top = TopActivityUtils.getTopActivity(context,
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        return top == null ? null : top.getClassName();
    }

    /**
     * True once no clock app is in front any more.
     */
    public static boolean isClockClosed(Context context) {
        return !ClockWatcher.isClockApp(getTopPackageName(context));
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /*---------------------------------------------------
     * system state
     *---------------------------------------------------*/

    /**
     * Fills ScreenSize from the display; run before any view or bitmap is sized to the screen.
     */
    public static void saveScreenMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        ScreenSize size = ScreenSize.getInstance();
        size.width = metrics.widthPixels;
        size.height = metrics.heightPixels;
        size.density = metrics.density;
        size.statusBarHeight = getSystemDimension(context, "status_bar_height");
        size.hasNavigationBar = hasNavigationBar(context);
        size.navigationBarHeight = size.hasNavigationBar ? getSystemDimension(context, "navigation_bar_height") : 0;
        size.numberCellSize = size.width * 0.7f / 3;
        size.patternCellSize = size.width * 0.8f / 3;
        size.defaultImageSize = Math.min(size.width, size.height) / 3;
        size.heightWidthRatio = (float) size.height / size.width;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the display has an on-screen navigation bar: the real display is taller than
     * the area apps get.
     */
    public static boolean hasNavigationBar(Context context) {
        if (Build.VERSION.SDK_INT < 17) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(real);
        windowManager.getDefaultDisplay().getMetrics(usable);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    public static void collapseStatusBar(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return Build.VERSION.SDK_INT >= 20 ? pm.isInteractive() : pm.isScreenOn();
    }

    public static boolean isApi18OrAbove() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Before Lollipop the camera opens over the lock window, so it can be swiped to.
     */
    public static boolean isSupportedAndroidVersion() {
        return Build.VERSION.SDK_INT < 21;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return enabled != null && enabled.contains(context.getPackageName());
    }

    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(context.getPackageName());
    }

    /**
     * Whether the app may read notifications: through the notification listener from Android 4.3,
     * through the accessibility service before.
     */
    public static boolean isNotificationAccessEnabled(Context context) {
        return isApi18OrAbove() ? isNotificationListenerEnabled(context) : isAccessibilityEnabled(context);
    }

    /**
     * The user's NOTIFICATION_PREVIEW switch: notifications are shown on the lock screen.
     */
    public static boolean isNotificationPreviewEnabled() {
        return new AppPrefs(LockerApplication.getInstance()).getBoolean("NOTIFICATION_PREVIEW", false);
    }

    /**
     * Title and text of a notification, in that order; missing ones are empty.
     */
    public static List<String> extractNotificationText(String packageName, Notification notification) {
        Bundle extras = NotificationCompat.getExtras(notification);
        List<String> texts = new ArrayList<>();
        CharSequence title = extras == null ? null : extras.getCharSequence(NotificationCompat.EXTRA_TITLE);
        CharSequence text = extras == null ? null : extras.getCharSequence(NotificationCompat.EXTRA_TEXT);
        if (text == null) {
            text = notification.tickerText;
        }
        texts.add(title == null ? "" : title.toString());
        texts.add(text == null ? "" : text.toString());
        return texts;
    }

    /**
     * The large icon kept in the notification's extras, or null.
     */
    public static Bitmap extractNotificationBitmap(Notification notification) {
        Bundle extras = NotificationCompat.getExtras(notification);
        Object icon = extras == null ? null : extras.get(NotificationCompat.EXTRA_LARGE_ICON);
        return icon instanceof Bitmap ? (Bitmap) icon : null;
    }

    /**
     * True on the first call of each day, so usage is reported once a day.
     */
    public static boolean reportDailyUsage(Context context) {
        AppPrefs prefs = new AppPrefs(context);
        String today = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
        if (today.equals(prefs.getString("DAILY_USAGE_DATE", ""))) {
            return false;
        }
        prefs.putString("DAILY_USAGE_DATE", today);
        return true;
    }

    public static void reportEvent(Context context) {
        Analytics2.logEvent(context, "news_load_failed", "network",
                String.valueOf(SystemUtils.isNetworkAvailable(context)));
    }

    /**
     * The search curtain needs the network.
     */
    public static boolean isCurtainAvailable(Context context, BasedPrefs prefs) {
        return SystemUtils.isNetworkAvailable(context);
    }

    /**
     * True when search_show_time hours (default 1) passed since the hot words were last offered;
     * the time is then restarted.
     */
    public static boolean isHotwordUpdateNeeded(Context context, BasedPrefs prefs) {
        long last = prefs.getLong("HOT_WORD_SHOW_TIME", 0L);
        if (!CommonUtils.isIntervalElapsed(last, CommonUtils.hoursToMillis(prefs.getInt("search_show_time", 1)))) {
            return false;
        }
        prefs.putLong("HOT_WORD_SHOW_TIME", System.currentTimeMillis());
        return true;
    }

    /**
     * The update notice for link is due again once noticeDays passed since it was last shown.
     */
    public static boolean shouldShowPush(Context context, BasedPrefs prefs, String link, long noticeTime, int noticeDays) {
        return !TextUtils.isEmpty(link) && noticeDays > 0
                && System.currentTimeMillis() - noticeTime >= noticeDays * DateUtils.DAY_IN_MILLIS;
    }

    /*---------------------------------------------------
     * dates and times
     *---------------------------------------------------*/

    /**
     * The backup "time passcode": the entry matches the clock as shown, hours and minutes, e.g.
     * "0935" at 9:35 (12-hour clocks give "0935" at 21:35 too).
     */
    public static boolean isTimeMatching(Context context, String password) {
        String format = DateFormat.is24HourFormat(context) ? "HHmm" : "hhmm";
        return DateFormat.format(format, System.currentTimeMillis()).toString().equals(password);
    }

    public static CharSequence formatDateWithYear(Context context, Date date) {
        return DateFormat.getLongDateFormat(context).format(date);
    }

    public static CharSequence formatHourMinute(long time) {
        return DateFormat.format("HH:mm", time);
    }

    public static String formatRelativeTime(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * weekday is a Calendar day (SUNDAY = 1).
     */
    public static CharSequence getWeekdayName(Context context, int weekday) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, weekday);
        return DateFormat.format("EEE", calendar);
    }

    /**
     * A forecast date given as "d MMM yyyy" (e.g. 5 Jun 2024), shown as the locale's numeric
     * month and day; a text in another form is shown as it is.
     */
    public static String formatForecastDate(Context context, String date) {
        try {
            Date parsed = new SimpleDateFormat("d MMM yyyy", Locale.US).parse(date);
            return DateUtils.formatDateTime(context, parsed.getTime(),
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_NO_YEAR);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * An English short weekday name (Mon, Tue, ...) in the device's language; a text in another
     * form is shown as it is.
     */
    public static CharSequence translateWeekday(Context context, String weekday) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("EEE", Locale.US).parse(weekday));
            return getWeekdayName(context, calendar.get(Calendar.DAY_OF_WEEK));
        } catch (Exception e) {
            return weekday;
        }
    }

    private static final String LOCK_SCREEN_SERVICE = "com.valrator.lockscreen.locker.service.LockScreenService";

    /**
     * Stops and starts LockScreenService, so it reads the settings afresh.
     */
    public static void restartLockScreenService(Context context) {
        Intent intent = new Intent().setClassName(context, LOCK_SCREEN_SERVICE);
        context.stopService(intent);
        context.startService(intent);
    }

    /**
     * Starts LockScreenService (a running one only gets a new start command).
     */
    public static void activateLocker(Context context) {
        context.startService(new Intent().setClassName(context, LOCK_SCREEN_SERVICE));
    }

    public static String getDateWithWeekday(Context context) {
        return DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR);
    }

    public static CharSequence getTimeText(Context context) {
        return DateFormat.getTimeFormat(context).format(new Date());
    }

    /*---------------------------------------------------
     * alarms
     *---------------------------------------------------*/

    /**
     * Starts the service of intent at triggerAt (wall clock, waking the device). id keeps the
     * alarms of different items apart.
     */
    public static void scheduleServiceAlarm(Context context, Intent intent, int id, long triggerAt) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
    }

    public static void cancelServiceAlarm(Context context, Intent intent, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /*---------------------------------------------------
     * share picture layout
     *---------------------------------------------------*/

    /**
     * Cell idx of a 3-column grid of width x height cells, margin apart.
     */
    public static Point computeStripPoint(int idx, int width, int height, int margin) {
        return new Point((idx % 3) * (width + margin), (idx / 3) * (height + margin));
    }
}
