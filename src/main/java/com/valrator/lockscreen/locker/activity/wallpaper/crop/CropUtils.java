package com.valrator.lockscreen.locker.activity.wallpaper.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.io.Closeable;

/**
 * Helpers of the wallpaper crop screen: the turn a photo is stored with, quiet closing, and jobs
 * run on a worker thread behind a progress dialog.
 */
public class CropUtils {

    /** Degrees of an EXIF orientation value; 0 for upright or unknown. */
    public static int exifToDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The EXIF orientation of the picture at uri, read from its file; ORIENTATION_UNDEFINED when
     * the file is unknown or unreadable.
     */
    public static int getExifOrientation(Context context, ContentResolver resolver, Uri uri) {
        String path = LockerUtils.getImagePathFromUri(resolver, uri);
        if (TextUtils.isEmpty(path)) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception e) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs job on a new thread while a progress dialog shows; the dialog is dismissed through
     * handler (the main thread's) when the job ends. The job may wait for work it posts to handler.
     */
    public static void runWithProgress(Activity activity, String title, String message,
                                       final Runnable job, final Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
