/*
 * Lets the user position an image from the gallery or the camera and save a screen-sized crop of
 * it as the lock screen background. onCreate reads the image source from the intent, starts a
 * background HandlerThread and queues a decode on it. The decoded bitmap reaches the ZoomImageView
 * on the main thread through showBitmapRunnable. Confirm runs cropAndSave, which draws the visible
 * crop into a full-screen bitmap on the main thread and hands it to saveResult on the loader
 * thread. Cancel runs returnSourceImage, which copies the unmodified source instead. Both paths
 * return a thumbnail path under "final_path" with RESULT_OK, and the shared cropping flag stops a
 * second crop or copy from starting while one is under way.
 */
package com.valrator.lockscreen.locker.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperStorage;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.FileCopyUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;
import com.valrator.lockscreen.locker.ztui.ZoomImageView;

import java.io.File;
import java.io.InputStream;

/**
 * 自定义背景
 */
public class CropBackgroundActivity extends BaseLockActivity2 implements View.OnClickListener {

    // 预览区域
    private ZoomImageView zoomImageView;
    // 提示文字
    private LinearLayout noticeLayout;
    // 背景
    private Bitmap bitmap;
    /**
     * Sets the output size: the saved background is screenSize.width by screenSize.height, and
     * each thumbnail is a fifth of that on each axis.
     */
    private ScreenSize screenSize;

    private BasedPrefs prefs;
    /**
     * source is compared with "EXTRA_IMAGE_FROM_GALLERY" and "EXTRA_IMAGE_FROM_CAMERA" to pick the
     * decode path and the copy path. For the gallery, imagePath only feeds the sizing options, and
     * the pixels are read through imageUri.
     */
    private String source, imagePath;
    private Uri imageUri;
    /**
     * Set before a crop or copy starts. Both cropAndSave and returnSourceImage do nothing while it
     * is true.
     */
    public boolean cropping;

    private HandlerThread loaderThread;
    private Handler loaderHandler;
    /**
     * Created during activity construction, so it is bound to the main looper, and everything
     * posted to it touches views safely.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Kept as a single instance so that onDestroy can remove a display request that is still
     * pending.
     */
    private Runnable showBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            zoomImageView.setImageBitmap(bitmap);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_background);

        prefs = new BasedPrefs(LockerApplication.getInstance());
        screenSize = ScreenSize.getInstance();

        // The notice shows only until it is first dismissed, by a tap or by the one-second timer.
        // Both set SHOW_CROP_NOTICE to false, so it never shows again.
        if (prefs.getBoolean("SHOW_CROP_NOTICE", true)) {
            noticeLayout = (LinearLayout) findViewById(R.id.crop_bg_notice);
            noticeLayout.setVisibility(View.VISIBLE);
            noticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeLayout.setVisibility(View.GONE);
                    prefs.putBoolean("SHOW_CROP_NOTICE", false);
                }
            });
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noticeLayout.setVisibility(View.GONE);
                    prefs.putBoolean("SHOW_CROP_NOTICE", false);
                }
            }, 1000);
        }

        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
        findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);

        ZTBottomBtns zt = (ZTBottomBtns) findViewById(R.id.button_linear);
        zt.setPositiveBtnClickListener(this);
        zt.setCancelBtnClickListener(this);

        // Only the gallery source takes its URI from the intent data. A camera image is later read
        // from LockerUtils.getCameraImagePath().
        source = getIntent().getStringExtra("EXTRA_IMAGE_FROM");
        if ("EXTRA_IMAGE_FROM_GALLERY".equals(source)) {
            imageUri = getIntent().getData();
            imagePath = LockerUtils.getImagePathFromUri(getContentResolver(), imageUri);
        }
        // Must run before loadImage, because loadImage posts to loaderHandler, which exists only
        // after the thread is started here.
        saveWallpaperSettings();
        loadImage();
        // The default result is cancel. A back press or an out-of-memory finish leaves it in
        // place, and only a finished save or copy replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any decode or save still queued, so none of them runs against
        // a destroyed activity.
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
        // A successful pick with request code 16 always switches the source to the gallery, even
        // when the activity started from the camera, and then decodes again.
        if (requestCode == 16 && resultCode == RESULT_OK && data != null) {
            imageUri = data.getData();
            imagePath = LockerUtils.getImagePathFromUri(getContentResolver(), imageUri);
            source = "EXTRA_IMAGE_FROM_GALLERY";
            loadImage();
        }
    }

    /**
     * 创建图片加载线程
     */
    private void saveWallpaperSettings() {
        // Background priority keeps decoding and file writing from competing with the UI thread.
        loaderThread = new HandlerThread("Bitmap.Loader", Process.THREAD_PRIORITY_BACKGROUND);
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // Runs on the loader thread and writes the bitmap field there. showBitmap then moves the
        // display step to the main thread.
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = null;
                if ("EXTRA_IMAGE_FROM_GALLERY".equals(source)) {
                    try {
                        // When the URI cannot be resolved to a path, the image is decoded without
                        // sizing options, so it is read at full resolution.
                        if (!TextUtils.isEmpty(imagePath)) {
                            options = LockerUtils.getDecodeOptions(imagePath, screenSize.width, screenSize.height);
                            Log.i("Test", "mGlobalSize.sScreenWidth = " + screenSize.width + " mGlobalSize.sScreenHeight = " + screenSize.height);
                            bitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, options);
                            Log.i("Test", "mBitmap.getWidth() = " + bitmap.getWidth() + " mBitmap.getHeight() = " + bitmap.getHeight());
                        } else {
                            bitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, null);
                        }
                    } catch (Exception e) {
                        // The bitmap keeps its previous value, which is null on the first load, so
                        // showBitmap either shows nothing or shows the old image again.
                        LockerUtils.showLoadFailed(CropBackgroundActivity.this);
                    } catch (OutOfMemoryError e) {
                        // The retry uses RGB_565, which takes 2 bytes per pixel against 4 for
                        // ARGB_8888. If options was never built, fresh options are made without
                        // sampling. A second out-of-memory error ends the activity.
                        try {
                            if (options == null) {
                                options = new BitmapFactory.Options();
                            }
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            bitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, options);
                        } catch (Exception ignored) {
                        } catch (OutOfMemoryError e2) {
                            finish();
                        }
                    }
                } else if ("EXTRA_IMAGE_FROM_CAMERA".equals(source)) {
                    // The camera path decodes at screen size and, on out-of-memory, tries once
                    // more with getReducedDecodeOptions. Exceptions are dropped silently here,
                    // with no load-failed message.
                    try {
                        bitmap = BitmapFactory.decodeFile(LockerUtils.getCameraImagePath(), LockerUtils.getDecodeOptions(LockerUtils.getCameraImagePath(),
                                screenSize.width, screenSize.height));
                    } catch (Exception ignored) {
                    } catch (OutOfMemoryError e) {
                        try {
                            bitmap = BitmapFactory.decodeFile(LockerUtils.getCameraImagePath(),
                                    LockerUtils.getReducedDecodeOptions(LockerUtils.getCameraImagePath(), screenSize.width, screenSize.height));
                        } catch (Exception ignored) {
                        } catch (OutOfMemoryError e2) {
                            finish();
                        }
                    }
                }
                // Called whatever the outcome, because showBitmap itself skips the display when no
                // bitmap was decoded.
                showBitmap();
            }
        });
    }

    /**
     * 将bitmap显示到界面上来
     */
    private void showBitmap() {
        // The isFinishing check stops a display being posted after finish(), for example after the
        // second out-of-memory error during decoding.
        if (!isFinishing() && null != bitmap) {
            mainHandler.post(showBitmapRunnable);
        }
    }

    /**
     * 裁剪并保存
     */
    private void cropAndSave() {
        // The cropping flag stops repeated taps from starting a second crop. It is shared with
        // returnSourceImage and is cleared only when the crop or the copy throws.
        if (!cropping) {
            cropping = true;
            Bitmap createBitmap = null;
            final Bitmap result;
            float bitmapWidth, bitmapHeight, clipWidth, clipHeight;
            // scaledWidth and scaledHeight are the image's current on-screen size. The clip
            // rectangle is the frame the saved background must fill.
            bitmapWidth = zoomImageView.scaledWidth;
            bitmapHeight = zoomImageView.scaledHeight;
            clipWidth = (zoomImageView.clipRect.right - zoomImageView.clipRect.left);
            clipHeight = (zoomImageView.clipRect.bottom - zoomImageView.clipRect.top);
            // Truncating to int before comparing means a difference of less than a pixel counts as
            // equal.
            int bWidth = (int) bitmapWidth;
            int bHeight = (int) bitmapHeight;
            int wWidth = (int) clipWidth;
            int wHeight = (int) clipHeight;
            // The four cases compare the scaled image with the clip. If both sides are at least as
            // large, a clip-sized window is cut and stretched to the screen. If both are no
            // larger, the whole image is centred. If only one side is smaller, that side is
            // centred and the other is windowed. Equal sizes fall into the first case. The cases
            // cover every combination, so createBitmap is always set unless something throws.
            // Example: scaled 1200×800 against a clip of 1000×900 reaches the last case.
            try {
                //当bitmap被拖动之后的处理代码
                if (bWidth >= wWidth && bHeight >= wHeight) {
                    //拖动后bitmap的基点X坐标
                    float currentPointX = zoomImageView.translateX;
                    //拖动后bitmap的基点Y坐标
                    float currentPointY = zoomImageView.translateY;
                    //bitmap缩放的倍数
                    float scale = Math.abs(zoomImageView.scale);
                    //拖动前bitmap所裁减区域的中点基点X坐标
                    float midPointX = zoomImageView.cropPadding / 2;
                    //拖动前bitmap所裁减区域的中点基点Y坐标
                    float midPointY = zoomImageView.cropMargin / 2;
                    //裁剪后要整体移动的X轴距离（与原图对比）
                    float moveX = Math.abs(currentPointX - midPointX);
                    //裁剪后要整体移动Y轴距离（与原图对比）
                    float moveY = Math.abs(currentPointY - midPointY);
                    // Resetting the view's shared matrix to a pure scale yields an untranslated
                    // scaled copy (cutOut). The drag is applied instead through the moveX and
                    // moveY shift of the source rectangle.
                    zoomImageView.matrix.reset();
                    //将矩阵乘上缩放的倍数，用于图片裁剪
                    zoomImageView.matrix.postScale(scale, scale);
                    //取出要被裁剪的bitmap图片
                    Bitmap cutOut = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), zoomImageView.matrix, true);
                    //裁剪后bitmap区域基点的X坐标
                    int startX = (int) (zoomImageView.cropRect.left + moveX - midPointX);
                    //裁剪后bitmap区域基点的Y坐标
                    int startY = (int) (zoomImageView.cropRect.top + moveY - midPointY);
                    //裁剪后bitmap区域的终X坐标
                    int endX = (int) (zoomImageView.cropRect.right + moveX - midPointX);
                    //裁剪后bitmap区域的终Y坐标
                    int endY = (int) (zoomImageView.cropRect.bottom + moveY - midPointY);
                    // The source window is cropRect shifted by the distance moved from the
                    // starting offset, which is half of cropPadding or cropMargin. Example:
                    // cropRect.left 50, cropPadding 100 and translateX -150 give moveX 200, so
                    // startX = 50 + 200 - 50 = 200.
                    Rect source = new Rect(startX, startY, endX, endY);
                    // Every branch draws into a full-screen ARGB_8888 bitmap, so the saved file
                    // always has the screen's dimensions.
                    createBitmap = Bitmap.createBitmap(screenSize.width, screenSize.height,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(createBitmap);
                    // This draw filter adds anti-aliasing and bitmap filtering to each draw on
                    // this canvas, which smooths the stretched copy.
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    // Drawing with a source and a destination rectangle stretches the cut window
                    // to fill the whole screen.
                    canvas.drawBitmap(cutOut, source, new Rect(0, 0,
                            screenSize.width, screenSize.height), null);
                    // The scaled intermediate is freed at once, and only createBitmap outlives
                    // this branch.
                    cutOut.recycle();
                } else if (bWidth <= wWidth && bHeight <= wHeight) {
                    //待保存的bitmap取出
                    Bitmap cutOut = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), zoomImageView.matrix, true);
                    //创建一个全屏的bitmap
                    createBitmap = Bitmap.createBitmap(screenSize.width, screenSize.height,
                            Bitmap.Config.ARGB_8888);
                    //bitmap相对于屏幕宽度的比例
                    float cutOutPercentFitWidth = screenSize.width / clipWidth;
                    //bitmap相对于屏幕高度的比例
                    float cutOutPercentFitHeight = screenSize.height / clipHeight;
                    //放大后的缩放宽度
                    int cutOutFinalWidth = (int) (cutOutPercentFitWidth * bitmapWidth);
                    //放大后的缩放高度
                    int cutOutFinalHeight = (int) (cutOutPercentFitHeight * bitmapHeight);
                    // This branch does not reset the matrix, so cutOut uses the view's current
                    // matrix. The whole scaled image is enlarged by the screen-to-clip ratio.
                    // Example: a 900×1600 clip on a 1080×1920 screen gives 1.2 on both axes, so a
                    // 600×800 image becomes 720×960.
                    Rect source = new Rect(0, 0, (int) bitmapWidth, (int) bitmapHeight);
                    Canvas canvas = new Canvas(createBitmap);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    // This centres the image on both axes. In the example above, left = 540 - 360
                    // = 180 and top = 960 - 480 = 480, so the image fills 180..900 by 480..1440
                    // and the rest stays transparent.
                    int left = screenSize.width / 2 - cutOutFinalWidth / 2;
                    int top = screenSize.height / 2 - cutOutFinalHeight / 2;
                    int right = cutOutFinalWidth + left;
                    int bottom = cutOutFinalHeight + top;
                    canvas.drawBitmap(cutOut, source, new Rect(left, top, right, bottom),
                            null);
                    cutOut.recycle();
                } else if (bWidth <= wWidth) {
                    //拖动后bitmap的基点Y坐标
                    float currentPointY = zoomImageView.translateY;
                    //bitmap缩放的倍数
                    float scale = Math.abs(zoomImageView.scale);
                    //拖动前bitmap所裁减区域的中点基点Y坐标
                    float midPointY = zoomImageView.cropMargin / 2;
                    //裁剪后要整体移动Y轴距离（与原图对比）
                    float moveY = Math.abs(currentPointY - midPointY);
                    // As in the first case, the matrix is reduced to a pure scale so that only the
                    // vertical drag, moveY, needs to be applied.
                    zoomImageView.matrix.reset();
                    //将矩阵乘上缩放的倍数，用于图片裁剪
                    zoomImageView.matrix.postScale(scale, scale);
                    Bitmap cutOut = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), zoomImageView.matrix, true);
                    //放大后的缩放宽度
                    int cutOutFinalWidth = (int) ((screenSize.width / clipWidth) * bitmapWidth);
                    //裁剪后bitmap区域基点的Y坐标
                    int startY = (int) (zoomImageView.cropRect.top + moveY - midPointY);
                    //裁剪后bitmap区域的终Y坐标
                    int endY = (int) (zoomImageView.cropRect.bottom + moveY - midPointY);
                    // The source takes the full scaled width and a clip-height window shifted
                    // vertically by the drag.
                    Rect source = new Rect(0, startY, (int) bitmapWidth, endY);
                    createBitmap = Bitmap.createBitmap(screenSize.width, screenSize.height,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(createBitmap);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    // The destination spans the full screen height and is centred horizontally.
                    // Example: a screen width of 1080, a clip width of 900 and an image width of
                    // 600 give a width of 720, so it runs from 180 to 900.
                    int left = screenSize.width / 2 - cutOutFinalWidth / 2;
                    int right = cutOutFinalWidth + left;
                    canvas.drawBitmap(cutOut, source, new Rect(left, 0, right,
                            screenSize.height), null);
                    cutOut.recycle();
                } else if (bHeight <= wHeight) {
                    //拖动后bitmap的基点X坐标
                    float currentPointX = zoomImageView.translateX;
                    //bitmap缩放的倍数
                    float scale = Math.abs(zoomImageView.scale);
                    //拖动前bitmap所裁减区域的中点基点X坐标
                    float midPointX = zoomImageView.cropPadding / 2;
                    //裁剪后要整体移动的X轴距离（与原图对比）
                    float moveX = Math.abs(currentPointX - midPointX);
                    // This mirrors the previous case: the matrix is reduced to a scale and only
                    // the horizontal drag, moveX, is applied.
                    zoomImageView.matrix.reset();
                    //将矩阵乘上缩放的倍数，用于图片裁剪
                    zoomImageView.matrix.postScale(scale, scale);
                    Bitmap cutOut = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), zoomImageView.matrix, true);
                    //放大后的缩放高度
                    int cutOutFinalHeight = (int) ((screenSize.height / clipHeight) * bitmapHeight);
                    //裁剪后bitmap区域基点的X坐标
                    int startX = (int) (zoomImageView.cropRect.left + moveX - midPointX);
                    //裁剪后bitmap区域的终X坐标
                    int endX = (int) (zoomImageView.cropRect.right + moveX - midPointX);
                    // The source takes the full scaled height and a clip-width window shifted
                    // horizontally by the drag.
                    Rect source = new Rect(startX, 0, endX, (int) bitmapHeight);
                    createBitmap = Bitmap.createBitmap(screenSize.width, screenSize.height,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(createBitmap);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    // The destination spans the full screen width and is centred vertically, using
                    // the height enlarged by the screen-to-clip ratio.
                    int top = screenSize.height / 2 - cutOutFinalHeight / 2;
                    int bottom = cutOutFinalHeight + top;
                    canvas.drawBitmap(cutOut, source, new Rect(0, top, screenSize.width,
                            bottom), null);
                    cutOut.recycle();
                }
                result = createBitmap;
                // Encoding and writing the files happen on the loader thread. cropping stays true,
                // so further taps are ignored until the activity finishes.
                loaderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveResult(CropBackgroundActivity.this, result);
                    }
                });
            } catch (Exception | OutOfMemoryError ignored) {
                // On any failure, the activity falls back to copying the untouched source.
                // cropping is cleared first because returnSourceImage runs only while the flag is
                // false.
                cropping = false;
                returnSourceImage();
            }
        }
    }

    /**
     * 保存最后的结果
     */
    private void saveResult(Context context, final Bitmap bitmap) {
        // Runs on the loader thread. It writes the full crop as a PNG, builds the thumbnail from
        // that file, copies the wallpaper into the app directory and sends a change notification.
        // Example: on a 1080×1920 screen the thumbnail is bounded to 216×384.
        String name = WallpaperStorage.newBackgroundFileName();
        final String finalPath = WallpaperStorage.getDownloadPath(context, name);
        final String smallPath = WallpaperStorage.getSmallPath(context, name);
        Log.i("Test", "finalPath = " + finalPath);
        LockerUtils.saveBitmapPng(finalPath, bitmap);
        LockerUtils.compressImageFile(finalPath, smallPath, screenSize.width / 5, screenSize.height / 5);
        LockerUtils.copyWallpaperToAppDir(finalPath);
        LockerUtils.notifyWallpaperChanged(LockerApplication.getInstance());

        // Recycling and finishing go back to the main thread. The caller receives the thumbnail
        // path, not the full-size path.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bitmap.recycle();
                Intent intent = new Intent();
                intent.putExtra("final_path", smallPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 生成选择背景图片的副本
     */
    private void returnSourceImage() {
        // The same guard as cropAndSave. When the crop fails, cropAndSave clears the flag just
        // before calling here, which lets this fallback run.
        if (!cropping) {
            cropping = true;
            loaderHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String path;
                        try {
                            if ("EXTRA_IMAGE_FROM_GALLERY".equals(source)) {
                                InputStream inputStream = getContentResolver().openInputStream(imageUri);
                                // Gallery content is copied into temp.png in the app data
                                // directory so compressImageFile can work from a file path. Each call
                                // overwrites it.
                                String sourcePath = getApplicationInfo().dataDir + File.separator + "temp.png";
                                FileCopyUtils.copyToFile(inputStream, sourcePath);
                                path = createImageCopies(sourcePath);
                            } else {
                                path = createImageCopies(LockerUtils.getCameraImagePath());
                            }
                            // The result is posted only if copying succeeded. If copying throws,
                            // cropping is cleared so the user can try again.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The displayed bitmap is freed before finishing, since the
                                    // result is the copied file and not this bitmap.
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("final_path", path);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cropping = false;
                                }
                            });
                        }
                    } catch (OutOfMemoryError e) {
                        // An out-of-memory error ends the activity with the default cancel result
                        // from onCreate.
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 生成结果图片及缩略图
     *
     * @param file 源图片路径
     * @return 缩略图路径
     */
    private String createImageCopies(String file) {
        // Both copies are made from the same source file, one bounded by the screen size and one
        // by a fifth of it. Only the thumbnail path is returned.
        String name = WallpaperStorage.newBackgroundFileName();
        String finalPath = WallpaperStorage.getDownloadPath(getApplicationContext(), name);
        String smallPathPath = WallpaperStorage.getSmallPath(getApplicationContext(), name);
        LockerUtils.compressImageFile(file, finalPath, screenSize.width, screenSize.height);
        LockerUtils.compressImageFile(file, smallPathPath, screenSize.width / 5, screenSize.height / 5);
        return smallPathPath;
    }

    @Override
    public void onClick(View v) {
        // The rotate buttons replace the bitmap on the main thread with a copy turned 270 or 90
        // degrees and display it again. Cancel still saves the unmodified image and returns
        // RESULT_OK.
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
            case R.id.cancel_button:
                returnSourceImage();
                break;
            case R.id.positive_button:
                cropAndSave();
                break;
        }
    }

}
