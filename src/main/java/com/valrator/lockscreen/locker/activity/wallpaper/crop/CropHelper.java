package com.valrator.lockscreen.locker.activity.wallpaper.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.ToastUtils;

/**
 * Starts the wallpaper crop screen (CropImageActivity) and the picture pick that feeds it.
 * Usage: {@code CropHelper.from(source, output).configure().start(activity)}; the result comes back
 * under REQUEST_CROP with the small copy's path in "final_path".
 */
public class CropHelper {

    /** The request code of the crop screen; WallpaperLocalActivity reads "final_path" under it. */
    public static final int REQUEST_CROP = 32;
    /** The request code of a picture pick; CropImageActivity and WallpaperLocalActivity read it. */
    public static final int REQUEST_PICK = 9162;

    private final Intent cropIntent = new Intent();

    private CropHelper(Uri source, Uri output) {
        cropIntent.setData(source);
        cropIntent.putExtra("output", output);
    }

    public static CropHelper from(Uri source, Uri output) {
        return new CropHelper(source, output);
    }

    /**
     * A wallpaper crop: the frame keeps the screen's shape and the result is at most screen size.
     */
    public CropHelper configure() {
        ScreenSize screen = ScreenSize.getInstance();
        cropIntent.putExtra("aspect_x", screen.width);
        cropIntent.putExtra("aspect_y", screen.height);
        cropIntent.putExtra("max_x", screen.width);
        cropIntent.putExtra("max_y", screen.height);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * Opens a picture picker; the picked Uri comes back as the data of REQUEST_PICK's result.
     */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.core_no_gallery);
        }
    }
}
