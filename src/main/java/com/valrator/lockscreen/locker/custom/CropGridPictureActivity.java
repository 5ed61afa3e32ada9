/*
 * Lets the user frame part of a picked image and cuts that area into a grid of 12 JPEG tiles. The
 * image is decoded on a background HandlerThread, and showBitmapRunnable then installs it in
 * CropImageView with a centred CropGridOverlay of a fixed 3:4 shape. Save draws the overlay's
 * rectangle into a target-size bitmap on the main thread, slices it into 4 rows and 3 columns, and
 * writes each tile to LockerUtils.getGridImagePath by index. The starting intent is returned with
 * RESULT_OK, and the cropping flag blocks a second save.
 */
package com.valrator.lockscreen.locker.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.Button;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.ToastUtils;

/**
 * 自定义小格图片背景
 */
public class CropGridPictureActivity extends BaseLockActivity2
        implements View.OnClickListener {

    private Bitmap bitmap;
    private String imagePath;
    private Uri imageUri;
    private CropImageView cropImageView;
    private CropGridOverlay gridOverlay;

    public boolean cropping;
    private Button saveButton;
    /**
     * The output frame size, fixed in onCreate: two-thirds of the screen width, with the height
     * set for a 3:4 ratio.
     */
    private int targetWidth, targetHeight;
    private ScreenSize screenSize;
    private CropGridOverlay.CropShape cropMode = CropGridOverlay.CropShape.RECT_CLIP;

    private HandlerThread loaderThread;
    private LoaderHandler loaderHandler;
    private final Handler mainHandler = new Handler();

    /**
     * A new overlay is built on every display, including after each rotation, so the frame always
     * returns to the centre of the image.
     */
    private Runnable showBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                cropImageView.setBitmap(bitmap,true);
                Matrix imageViewMatrix = cropImageView.getImageMatrix();
                CropGridOverlay cropOverlay = new CropGridOverlay(cropImageView);
                int imageW = bitmap.getWidth();
                int imageH = bitmap.getHeight();
                Rect imageRect = new Rect(0, 0, imageW, imageH);
                // The frame is first clamped to the image, then trimmed to the target ratio.
                // Example: a 600×2000 image with a 720×960 target gives cropW 600, then cropH =
                // 600 × 960 / 720 = 800, placed at cropX 0 and cropY 600.
                int cropW = imageW < targetWidth ? imageW : targetWidth;
                int cropH = imageH < targetHeight ? imageH : targetHeight;
                if (cropW > cropH * targetWidth / targetHeight) {
                    cropW = cropH * targetWidth / targetHeight;
                } else {
                    cropH = cropW * targetHeight / targetWidth;
                }
                int cropX = (imageW - cropW) / 2;
                int cropY = (imageH - cropH) / 2;
                RectF cropRect = new RectF(cropX, cropY, cropW + cropX, cropH + cropY);
                cropOverlay.setup(imageViewMatrix, imageRect, cropRect, cropMode);
                cropImageView.cropOverlay = cropOverlay;
                cropImageView.invalidate();
                // If anything above throws, gridOverlay keeps its old value, null on the first
                // load, and in that case save does nothing.
                gridOverlay = cropImageView.cropOverlay;
                gridOverlay.setActive(true);
            } catch (Exception ignored) {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_picture);
        screenSize = ScreenSize.getInstance();
        final int width = screenSize.width;
        // Example: a width of 1080 gives targetWidth 1080 / 3 × 2 = 720 and targetHeight 720 / 3 ×
        // 4 = 960.
        targetWidth = width / 3 * 2;
        targetHeight = targetWidth / 3 * 4;
        cropImageView = (CropImageView) findViewById(R.id.image);

        findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);

        // The image always comes from the intent's data URI. There is no camera path here.
        imageUri = getIntent().getData();
        imagePath = LockerUtils.getImagePathFromUri(getContentResolver(), imageUri);
        // The loader thread must exist before loadImage posts to it.
        saveWallpaperSettings();
        loadImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loaderThread.getLooper().quit();
        mainHandler.removeCallbacks(showBitmapRunnable);
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == RESULT_OK && data != null) {
            imageUri = data.getData();
            imagePath = LockerUtils.getImagePathFromUri(getContentResolver(), imageUri);
            loadImage();
        }
    }

    /**
     * 创建图片加载线程
     */
    private void saveWallpaperSettings() {
        loaderThread = new HandlerThread("Bitmap.Loader", Process.THREAD_PRIORITY_BACKGROUND);
        loaderThread.start();
        loaderHandler = new LoaderHandler(loaderThread.getLooper());
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = null;
                try {
                    // On an exception, the load-failed message is shown. On an out-of-memory
                    // error, the decode is retried with the same options switched to RGB_565, and
                    // a second out-of-memory error finishes the activity.
                    options = LockerUtils.getDecodeOptions(imagePath, screenSize.width, screenSize.height);
                    bitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, options);
                } catch (Exception e) {
                    LockerUtils.showLoadFailed(CropGridPictureActivity.this);
                } catch (OutOfMemoryError e) {
                    try {
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        bitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, options);
                    } catch (Exception ignored) {
                        LockerUtils.showLoadFailed(CropGridPictureActivity.this);
                    } catch (OutOfMemoryError e2) {
                        finish();
                    }
                }
                showBitmap();
            }
        });
    }

    /**
     * 将bitmap显示到界面上来
     */
    private void showBitmap() {
        if (!isFinishing() && null != bitmap) {
            mainHandler.post(showBitmapRunnable);
        }
    }

    /**
     * A plain Handler bound to the loader thread's looper. It adds no behaviour of its own.
     */
    private class LoaderHandler extends Handler {

        public LoaderHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Runs entirely on the main thread, including the JPEG writes. It acts only once an overlay
     * exists and while no other save is in progress.
     */
    private void cropAndSave() {
        if (null != gridOverlay) {
            if (!cropping) {
                cropping = true;
                // The overlay's rectangle is used as the source in bitmap pixels, so the selected
                // region is scaled into the w by h frame.
                Rect rect = gridOverlay.getCropRect();
                int w = targetWidth;
                int h = targetHeight;
                Bitmap createBitmap;
                try {
                    createBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(createBitmap);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    Rect bitmapRect = new Rect(0, 0, w, h);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    // The frame is filled first so that SRC_IN, which keeps source pixels only
                    // where the destination has coverage, passes the bitmap across the whole
                    // frame.
                    canvas.drawRect(bitmapRect, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, rect, bitmapRect, paint);
                    Bitmap finalPathBitmap;
                    String finalPath;
                    // The decoded image is freed once drawn. From here only createBitmap is used.
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // 切成 4 行 3 列的小图
                    final int col = w / 3, row = h / 4;
                    // Example: a 720×960 frame gives 240×240 tiles. Tile (i, j) starts at (j ×
                    // 240, i × 240) and is saved under index i × 3 + j, which runs from 0 at the
                    // top left to 11 at the bottom right.
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 3; j++) {
                            finalPathBitmap = Bitmap.createBitmap(createBitmap, j * col, i * row, col, row);
                            finalPath = LockerUtils.getGridImagePath(this, String.valueOf(i * 3 + j));
                            LockerUtils.saveBitmapWithFormat(finalPath, finalPathBitmap, Bitmap.CompressFormat.JPEG);
                        }
                    }
                    if (null != createBitmap && !createBitmap.isRecycled()) {
                        createBitmap.recycle();
                    }
                    // The result carries no paths. Callers find the tiles by index through
                    // getGridImagePath.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cropImageView.clearOverlay();
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    });
                } catch (Exception | OutOfMemoryError e) {
                    // cropping is cleared so the user can press save again after the error toast.
                    cropping = false;
                    ToastUtils.showToast(this, R.string.save_crop_image_error);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_image:
                LockerUtils.pickImageFromGallery(this);
                break;
            case R.id.left_rotate:
                bitmap = LockerUtils.rotateBitmap(270, bitmap);
                showBitmap();
                break;
            case R.id.right_rotate:
                bitmap = LockerUtils.rotateBitmap(90, bitmap);
                showBitmap();
                break;
            case R.id.button_save:
                cropAndSave();
                break;
        }
    }
}
