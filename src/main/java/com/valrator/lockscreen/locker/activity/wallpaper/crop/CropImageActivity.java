/*
 * Lets the user crop an image into a wallpaper and returns the saved file's path. loadImage
 * decodes a downsampled copy from the launching intent or a picker result and fills the shared
 * state (sourceUri, sampleSize, rotation, size limits, rotatedImage). loadPreview and the rotate
 * buttons read that state, so loadImage must run first. The posted CropUpdater step creates the
 * single crop highlight, and cropAndSave does nothing until it exists. Saving decodes the chosen
 * region again from the source stream, rotates it and writes it, reporting RESULT_OK with the
 * small path or result code 404 with the throwable.
 */
package com.valrator.lockscreen.locker.activity.wallpaper.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperStorage;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Handles its own button clicks through onClick; all crop and rotation state lives in the fields
 * below.
 */
public class CropImageActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Both zero means the crop highlight may change shape; both non-zero fixes it (see
     * applyDefaultCrop).
     */
    private int aspectX;
    private int aspectY;

    /**
     * Set on the first accepted save so repeated taps on the positive button are ignored; nothing
     * in this class clears it.
     */
    private boolean cropping;

    /**
     * Created during construction on the main thread, so posted work runs on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    private CropImageView cropImageView;
    private CropHighlightView highlight;
    private Bitmap originalBitmap;

    /**
     * The BitmapFactory downsampling factor used for the preview, reused for the crop rectangle
     * and the region decode so all three agree.
     */
    private int sampleSize;
    private RotatedBitmap rotatedImage = null;
    private Uri sourceUri;

    private LinearLayout noticeView;
    private final Handler noticeHandler = new Handler();
    private BasedPrefs prefs;

    /**
     * Degrees from EXIF, changed by ±90 per rotate tap and never wrapped, so it can reach values
     * such as -180 or 450.
     */
    private int rotation;
    private Uri outputUri;

    /**
     * Upper bounds for the saved image; 0 (absent extra) disables the size cap in cropAndSave.
     */
    private int maxX;
    private int maxY;

    private ScreenSize screenConfig;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        initViews();
        // Null tells loadImage to read the intent that started the activity.
        loadImage(null);
        if (rotatedImage == null) {
            finish();
        } else {
            loadPreview();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_image:
                CropHelper.pickImage(this);
                break;
            case R.id.left_rotate:
                // The old highlight was placed for the previous orientation, so it is dropped and
                // loadPreview builds a fresh one.
                cropImageView.highlights.clear();
                rotation -= 90;
                rotatedImage = new RotatedBitmap(originalBitmap, rotation);
                loadPreview();
                break;
            case R.id.right_rotate:
                cropImageView.highlights.clear();
                rotation += 90;
                rotatedImage = new RotatedBitmap(originalBitmap, rotation);
                loadPreview();
                break;
            case R.id.cancel_button:
                finish();
                break;
            case R.id.positive_button:
                cropAndSave();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            // Only results for request code 9162 are handled; a cancelled pick or a null intent
            // leaves the current image in place.
            case 9162:
                if (resultCode == RESULT_OK && imageReturnedIntent != null) {
                    cropImageView.highlights.clear();
                    // The previous preview bitmaps are freed before the new image is decoded, to
                    // keep two full decodes out of memory at once.
                    recycleBitmaps();
                    loadImage(imageReturnedIntent);
                    if (rotatedImage == null) {
                        finish();
                    } else {
                        loadPreview();
                    }
                }
                break;
        }

    }

    private void initViews() {
        setContentView(R.layout.activity_wallpaper_crop);

        prefs = new BasedPrefs(LockerApplication.getInstance());
        screenConfig = ScreenSize.getInstance();

        // The hint shows until the user taps it or one second passes; either way the pref is
        // cleared so it never shows again.
        if (prefs.getBoolean("SHOW_CROP_NOTICE", true)) {
            noticeView = (LinearLayout) findViewById(R.id.crop_bg_notice);
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noticeView.setVisibility(View.GONE);
                    prefs.putBoolean("SHOW_CROP_NOTICE", false);
                }
            });
            noticeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noticeView.setVisibility(View.GONE);
                    prefs.putBoolean("SHOW_CROP_NOTICE", false);
                }
            }, 1000L);
        }
        findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);
        ZTBottomBtns bottomBtns = (ZTBottomBtns) findViewById(R.id.button_linear);
        bottomBtns.setPositiveBtnClickListener(this);
        bottomBtns.setCancelBtnClickListener(this);

        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        cropImageView.activity = this;

        // Bitmaps the view discards are recycled at once instead of waiting for garbage
        // collection.
        cropImageView.setRecycler(new CropImageViewBase.Recycler() {
            @Override
            public void recycle(Bitmap b) {
                b.recycle();
                System.gc();
            }
        });
    }

    private void loadImage(final Intent intent) {
        Intent returnIntent = (intent != null) ? intent : getIntent();
        Bundle extras = returnIntent.getExtras();
        // When called with a picker result, extras lacking these keys make getInt return 0, which
        // drops the size cap and the fixed aspect.
        if (extras != null) {
            aspectX = extras.getInt("aspect_x");
            aspectY = extras.getInt("aspect_y");
            maxX = extras.getInt("max_x");
            maxY = extras.getInt("max_y");
            outputUri = extras.getParcelable("output");
        }

        sourceUri = returnIntent.getData();
        if (sourceUri != null) {
            // The EXIF orientation becomes the starting rotation, so the preview appears upright.
            rotation = CropUtils.exifToDegrees(CropUtils.getExifOrientation(this, getContentResolver(), sourceUri));

            InputStream is = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // First pass reads only the bounds; the second pass needs a fresh stream because
                // the first one has been consumed and closed.
                sampleSize = computeSampleSize(sourceUri, options, screenConfig.width, screenConfig.height);
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                is = getContentResolver().openInputStream(sourceUri);
                // Any decode failure leaves rotatedImage null, and the callers then finish the
                // activity.
                originalBitmap = BitmapFactory.decodeStream(is, null, options);
                rotatedImage = new RotatedBitmap(originalBitmap, rotation);
            } catch (IOException e) {
                setErrorResult(e);
            } catch (OutOfMemoryError e) {
                setErrorResult(e);
            } finally {
                CropUtils.closeSilently(is);
            }
        }
    }

    /**
     * The parameters maxX and maxY shadow the fields; here they are the screen size. Example: a
     * 4000x3000 image on a 1080x1920 screen gives halfHeight 1500, which is not above 1920, so the
     * halving loop keeps scale 1. totalPixels is 12,000,000 against a cap of 4,147,200, so scale
     * doubles to 2, then 4, when 3,000,000 fits, and 4 is returned.
     */
    public int computeSampleSize(Uri uri, BitmapFactory.Options options, int maxX, int maxY) {
        try {
            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                CropUtils.closeSilently(inputStream);
            }
            int scale = 1;
            if (options.outHeight > maxY || options.outWidth > maxX) {
                int halfHeight = options.outHeight / 2;
                int halfWidth = options.outWidth / 2;
                // Both halves must exceed the limit, so scale stops before either side would drop
                // below the target.
                while ((halfHeight / scale) > maxY
                        && (halfWidth / scale) > maxX) {
                    scale *= 2;
                }

                long totalPixels = options.outHeight * options.outWidth / scale;
                long totalReqPixelsCap = maxX * maxY * 2;

                // Second limit: keep the decoded pixel count within twice the screen's area.
                while (totalPixels > totalReqPixelsCap) {
                    totalPixels /= 2;
                    scale *= 2;
                }
            }
            return scale;
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, so an IOException from openInputStream
            // reaches the IOException catch in loadImage.
            throw sneakyThrow(t);
        }
    }

    private void loadPreview() {
        if (!isFinishing()) {
            ((CropImageViewBase) cropImageView).setImage(rotatedImage, true);
            // The latch blocks this runnable until zoomToFit has run on the UI thread, so the
            // highlight is placed only after the view's scale is settled.
            CropUtils.runWithProgress(this, null, getResources().getString(R.string.loading), new Runnable() {
                @Override
                public void run() {
                    final CountDownLatch latch = new CountDownLatch(1);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A scale of 1 means the view has not been zoomed yet; an existing
                            // zoom is kept.
                            if (cropImageView.getScale() == 1f) {
                                cropImageView.zoomToFit();
                            }
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    CropUpdater updater = new CropUpdater();
                    updater.refreshCrop();
                }
            }, mainHandler);
        }
    }

    private class CropUpdater {

        void applyDefaultCrop() {
            if (rotatedImage == null) {
                return;
            }
            CropHighlightView hv = new CropHighlightView(cropImageView);
            final int width = rotatedImage.getWidth();
            final int height = rotatedImage.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);

            // Example with screenConfig.heightWidthRatio 1.5: a 1000x1500 image gives an 800x1200 crop at
            // (100, 150), and a 1500x1000 image gives 533x800 at (483, 100).
            int shorterSide = (int) (Math.min(height, width * screenConfig.heightWidthRatio) * 4 / 5);
            int cropHeight = (int) (shorterSide);
            int cropWidth = (int) (cropHeight / screenConfig.heightWidthRatio);
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // The crop rectangle is always shaped from screenConfig.heightWidthRatio. aspectX and aspectY
            // only decide whether that shape is fixed.
            boolean fixedAspect = aspectX != 0 && aspectY != 0;
            // imageRect bounds how far the highlight can move; the unrotated matrix maps image
            // coordinates onto the view.
            hv.setup(cropImageView.getUnrotatedMatrix(), imageRect, cropRect, fixedAspect);
            cropImageView.addHighlight(hv);
        }

        void refreshCrop() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyDefaultCrop();
                    cropImageView.invalidate();
                    // Only a single highlight is taken as the active one; otherwise highlight
                    // keeps its previous value.
                    if (cropImageView.highlights.size() == 1) {
                        highlight = cropImageView.highlights.get(0);
                        highlight.setFocused(true);
                    }

                }
            });
        }
    }

    private void cropAndSave() {
        if (highlight == null || cropping) {
            return;
        }
        cropping = true;

        // The rectangle is scaled by sampleSize so it can be applied to the full-size source in
        // decodeCroppedRegion.
        Rect r = highlight.getCropRect(sampleSize);
        int width = r.width();
        int height = r.height();

        int outWidth = width;
        int outHeight = height;
        // Example: a 1200x1800 crop with a 600x800 cap has ratio 0.667, below 0.75, so height
        // becomes 800 and width (int)(533.3 + 0.5) = 533.
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            float ratio = (float) width / (float) height;
            if ((float) maxX / (float) maxY > ratio) {
                outHeight = maxY;
                outWidth = (int) ((maxY * ratio) + .5f);
            } else {
                outWidth = maxX;
                outHeight = (int) ((maxX / ratio) + .5f);
            }
        }

        // A swapped image is decoded in file orientation, so the target size is swapped too
        if (rotatedImage.isSwapped()) {
            int swappedWidth = outWidth;
            outWidth = outHeight;
            outHeight = swappedWidth;
        }
        Bitmap result = null;
        try {
            result = decodeCroppedRegion(r, outWidth, outHeight);
            saveBitmap(result);
        } catch (Exception e) {
            setErrorResult(e);
            finish();
        } catch (OutOfMemoryError e) {
            // The preview bitmaps are freed before showing the toast, so the activity can finish
            // without running out of memory again.
            recycleBitmaps();
            showSaveError();
            setErrorResult(e);
            finish();
        }
    }

    private void saveBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            final Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(rotation);
            // The crop was decoded in file orientation; rotating it by rotation gives the
            // orientation the user saw.
            final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            CropUtils.runWithProgress(this, null, getResources().getString(R.string.loading), new Runnable() {
                @Override
                public void run() {
                    saveImageToFile(rotatedBitmap);
                }
            }, mainHandler);
        } else {
            finish();
        }
    }


    private Bitmap decodeCroppedRegion(Rect rect, int outWidth, int outHeight) {
        // The preview is freed first to leave memory for the full-resolution region.
        recycleBitmaps();
        Bitmap roughBitmap = null;
        InputStream is = null;
        BitmapRegionDecoder decoder = null;
        try {
            is = getContentResolver().openInputStream(sourceUri);
            decoder = BitmapRegionDecoder.newInstance(is, false);
            final int width = decoder.getWidth();
            final int height = decoder.getHeight();

            // Example: rotation 90 on a 4000x3000 file with rect (0,0,1000,2000) maps to
            // (0,-1000,2000,0); top is negative, so it shifts by 3000 to (0,2000,2000,3000), the
            // bottom-left of the file.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(-rotation);
                RectF adjusted = new RectF();
                matrix.mapRect(adjusted, new RectF(rect));

                // The adjusted rectangle is shifted off by one image.
                adjusted.offset(adjusted.left < 0 ? width : 0, adjusted.top < 0 ? height : 0);
                rect = new Rect((int) adjusted.left, (int) adjusted.top, (int) adjusted.right, (int) adjusted.bottom);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            roughBitmap = decoder.decodeRegion(rect, options);
            // Each axis is scaled on its own, so the result fits outWidth by outHeight even if the
            // ratios differ slightly.
            if (roughBitmap.getWidth() > outWidth || roughBitmap.getHeight() > outHeight) {
                Matrix matrix = new Matrix();
                matrix.postScale((float) outWidth / roughBitmap.getWidth(), (float) outHeight / roughBitmap.getHeight());
                roughBitmap = Bitmap.createBitmap(roughBitmap, 0, 0, roughBitmap.getWidth(), roughBitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            setErrorResult(e);
        } catch (OutOfMemoryError e) {
            showSaveError();
            setErrorResult(e);
        } finally {
            CropUtils.closeSilently(is);
            if (decoder != null) {
                decoder.recycle();
            }
        }
        // Null when decoding failed before decodeRegion returned; saveBitmap then finishes the
        // activity.
        return roughBitmap;
    }

    private void recycleBitmaps(){
        if(cropImageView != null){
            cropImageView.clearBitmap();
        }
        if(rotatedImage != null){
            rotatedImage.recycle();
            rotatedImage = null;
        }
        System.gc();
    }

    /**
     * Writes the full image, then a small copy at a fifth of the screen size, then copies it to
     * the app directory. RESULT_OK with the small path and finish() are posted after all writes
     * succeed; if a write throws, the error result is set and finish() is posted instead.
     */
    private void saveImageToFile(final Bitmap photo) {
        final String path = WallpaperStorage.newBackgroundFileName();
        // Both paths are built from the same generated name, so the full and small files match.
        final String _path =  WallpaperStorage.getDownloadPath(this, path);
        final String _small_path = WallpaperStorage.getSmallPath(this, path);
        if (_path != null) {
            try {
                LockerUtils.saveBitmapPng(_path, photo);
                LockerUtils.compressImageFile(_path, _small_path,
                        screenConfig.width / 5, screenConfig.height / 5);
                LockerUtils.copyWallpaperToAppDir(_path);
                LockerUtils.recycleAllWallpaperBitmaps(LockerApplication.getInstance());
                noticeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(photo != null){
                            photo.recycle();
                        }
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("final_path", _small_path);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            } catch (Exception e) {
                setErrorResult(e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
        // Posted whichever branch ran; it frees the view's bitmap and the rotated crop on the UI
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cropImageView.clearBitmap();
                photo.recycle();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rotatedImage != null) {
            rotatedImage.recycle();
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    public boolean isCropping() {
        return cropping;
    }

    private void setErrorResult(Throwable e) {
        Intent intent = new Intent();
        // The throwable goes back as a Serializable extra with the non-standard result code 404.
        intent.putExtra("error", e);
        setResult(404, intent);
    }

    private void showSaveError() {
        ToastUtils.showToast(this, R.string.save_crop_image_error);
    }

    /**
     * Generic erasure makes the cast a no-op, so checked throwables escape without a throws
     * clause; the RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
