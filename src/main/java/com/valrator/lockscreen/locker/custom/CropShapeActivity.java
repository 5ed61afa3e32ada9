/*
 * Lets the user crop a picked image to a chosen shape and save the result as a square PNG.
 * onCreate reads the intent, starts a background HandlerThread and decodes the image on it.
 * setupCropRunnable then runs on the main thread, puts the bitmap into the CropImageView and
 * attaches a fresh CropGridOverlay. Rotating or picking a shape from the popup rebuilds that
 * overlay. Saving draws the shape mask and the cropped region into a new bitmap on the main
 * thread, writes the file on the loader thread, then finishes on the main thread.
 */
package com.valrator.lockscreen.locker.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.ztui.ShapeImageView;

import java.util.ArrayList;

/**
 * Activity used to crop an image into a chosen shape and save it.
 */

public class CropShapeActivity extends BaseLockActivity2 implements View.OnClickListener {
    /**
     * Side in pixels of the square bitmap that saveCroppedImage draws and saves.
     */
    private int cropSize;
    /**
     * Content Uri of the image being cropped, from the launch intent or from a later gallery pick.
     */
    private Uri imageUri;
    /**
     * Adds the white frame or stroke around the saved shape when true.
     */
    private boolean showBorder;

    private ImageView cropShapeView;
    private Button saveButton;
    private CropImageView cropImageView;

    /**
     * Intent-supplied name that saveCroppedBitmap compares against four fixed names to choose the
     * destination file.
     */
    private String bitmapPath;
    /**
     * File path resolved from imageUri; when empty, loadBitmap decodes without sized options.
     */
    private String imagePath;
    /**
     * Background thread whose looper runs image decoding and file writing, one task at a time in
     * the order posted.
     */
    private HandlerThread loaderThread;
    private LoaderHandler loaderHandler;

    private LockerSettings settings;
    private ScreenSize screenConfig;

    /**
     * Written on the loader thread by loadBitmap and read on the main thread, which only happens
     * after refreshCropView posts there.
     */
    private Bitmap sourceBitmap;
    /**
     * Null until setupCropRunnable first runs, so saving does nothing before an image is on
     * screen; replaced by every rebuild.
     */
    private CropGridOverlay cropOverlay;
    /**
     * Shape used for both the on-screen overlay and the saved mask; starts as a circle.
     */
    private CropGridOverlay.CropShape currentShape = CropGridOverlay.CropShape.CIRCLE;
    /**
     * Set when a save starts, so a second tap cannot queue another render and write.
     */
    public boolean saving;

    /**
     * Created during construction on the main thread, so its posts run on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    private LayoutInflater inflater;

    /**
     * Editing controls, hidden while the shape popup is open and shown again when it closes.
     */
    private RelativeLayout editLayout;
    private PopupWindow shapePopup;
    private ShapeImageView shapeStar;
    private ShapeImageView shapePentagon;
    private ShapeImageView shapeRect;
    private ShapeImageView shapeCircle;
    private ShapeImageView shapeTriangle;
    private ShapeImageView shapeDiamond;
    private ShapeImageView shapeOctagon;
    private ShapeImageView shapeOval;
    private ShapeImageView shapeLove;
    private ShapeImageView shapeHexagon;

    /**
     * Entries of the popup currently shown, refilled by showShapePopup and walked by
     * saveWallpaperSettings to highlight the active shape.
     */
    private ArrayList<ShapeImageView> shapeViews = new ArrayList<>();

    /**
     * Wires the buttons, reads the target name and border flag from the intent or preferences,
     * resolves the image, and starts the first decode. initLoader must run before loadBitmap,
     * because loadBitmap posts to loaderHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_shape);

        screenConfig = ScreenSize.getInstance();
        settings = LockerSettings.getInstance(getApplicationContext());
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        cropShapeView = (ImageView) findViewById(R.id.crop_shape);
        cropShapeView.setOnClickListener(this);

        editLayout = (RelativeLayout) findViewById(R.id.edit_layout);
        cropImageView = (CropImageView) findViewById(R.id.image);

        saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);
        findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);

        // The pattern extra is read first; its border flag comes from LockerSettings.
        bitmapPath = getIntent().getStringExtra("PATTERN_BITMAP_PATH");
        showBorder = settings.showCropStrokes;
        cropSize = screenConfig.defaultImageSize;

        // Without the pattern extra, the plugin extra names the target, and the border flag comes
        // from appPreferences, defaulting to true.
        if (bitmapPath == null) {
            bitmapPath = getIntent().getStringExtra("PLUGIN_TIMER_COUPLES_BITMAP_PATH");
            showBorder = appPreferences.getBoolean("PLUGIN_TIMER_COUPLES_BORDER", true);
            cropSize = screenConfig.height * 4 / 5;
        }

        // The intent's data Uri is the image to crop; the path derived from it decides whether
        // decoding is sized.
        imageUri = getIntent().getData();
        imagePath = LockerUtils.getImagePathFromUri(getContentResolver(), imageUri);
        cropSize = screenConfig.defaultImageSize;

        initLoader();
        loadBitmap();
    }

    /**
     * Stops background work and frees the source bitmap when the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the loader thread; anything still queued on it does not run.
        loaderThread.getLooper().quit();
        // Dropping a pending setupCropRunnable keeps it from handing the view the bitmap that is
        // recycled just below.
        mainHandler.removeCallbacks(setupCropRunnable);

        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }

    // Marks the popup entry of the current shape as selected and the others as not.
    public void saveWallpaperSettings() {
        for (int i = 0; i < shapeViews.size(); i++) {
            ShapeImageView shapeImageView = shapeViews.get(i);

            if (shapeImageView.shape == currentShape) {
                shapeImageView.setPressedShape();
            } else {
                shapeImageView.setNormalShape();
            }
        }
    }

    /**
     * Only request code 16 is handled. A cancelled pick or one with no data keeps the current
     * image, and a new Uri is decoded again on the loader thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (16 == requestCode) {
            if (Activity.RESULT_OK == resultCode && null != data) {
                imageUri = data.getData();
                imagePath = LockerUtils.getImagePathFromUri(getContentResolver(), imageUri);
                loadBitmap();
            }
        }
    }

    /**
     * Starts the background-priority thread and binds loaderHandler to its looper.
     */
    private void initLoader() {
        loaderThread = new HandlerThread("Bitmap.Loader", Process.THREAD_PRIORITY_BACKGROUND);
        loaderThread.start();
        loaderHandler = new LoaderHandler(loaderThread.getLooper());
    }

    /**
     * Decodes imageUri on the loader thread into sourceBitmap, then asks for the crop view to be
     * rebuilt.
     */
    private void loadBitmap() {
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = null;
                try {
                    // With a file path, decode options are built from the screen width and height.
                    // A Uri with no resolvable path is decoded with null options.
                    if (!TextUtils.isEmpty(imagePath)) {
                        options = LockerUtils.getDecodeOptions(imagePath, screenConfig.width,
                                screenConfig.height);
                        sourceBitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, options);
                    } else {
                        sourceBitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, null);
                    }
                } catch (Exception ex) {
                    // After a failed decode, sourceBitmap keeps its earlier value, so
                    // refreshCropView below either redraws the previous image or does nothing if
                    // there was none.
                    LockerUtils.showPictureLostAndPick(CropShapeActivity.this);
                } catch (OutOfMemoryError ex) {
                    // The retry uses RGB_565, which takes 2 bytes per pixel instead of 4. It
                    // reuses the sized options when there are any. A second OutOfMemoryError closes the activity, and
                    // refreshCropView then skips the redraw because the activity is finishing.
                    try {
                        if (options == null) {
                            options = new BitmapFactory.Options();
                        }
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        sourceBitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, options);
                    } catch (Exception ex1) {
                        LockerUtils.showPictureLostAndPick(CropShapeActivity.this);
                    } catch (OutOfMemoryError e) {
                        finish();
                    }
                }
                // Runs after every outcome. The null and finishing checks in refreshCropView
                // decide whether anything is redrawn.
                refreshCropView();
            }
        });
    }

    /**
     * Can be called from the loader thread or the main thread. It always posts, so the view work
     * happens on the UI thread.
     */
    private void refreshCropView() {
        if (!isFinishing() && (null != sourceBitmap)) {
            mainHandler.post(setupCropRunnable);
        }
    }

    /**
     * Shows sourceBitmap and builds a new CropGridOverlay with a centred square crop in bitmap
     * coordinates. Any earlier crop position is lost on each run.
     */
    private Runnable setupCropRunnable = new Runnable() {
        @Override
        public void run() {
            cropImageView.setBitmap(sourceBitmap, true);
            Matrix imageMatrix = cropImageView.getImageMatrix();
            // This local overlay shadows the field; the field is only updated at the end, from the
            // view.
            CropGridOverlay cropOverlay = new CropGridOverlay(cropImageView);
            int bmpWidth = sourceBitmap.getWidth();
            int bmpHeight = sourceBitmap.getHeight();
            Rect bitmapRect = new Rect(0, 0, bmpWidth, bmpHeight);
            RectF cropRect = new RectF();
            // The square side is the smaller of twice defaultImageSize and the bitmap's shorter
            // side. For a 1080x1920 bitmap with defaultImageSize 300: margin 600, shorter side
            // 1080, size 600, left (1080-600)/2 = 240, top (1920-600)/2 = 660, giving the rect
            // 240,660 to 840,1260.
            int margin = 2 * screenConfig.defaultImageSize;
            int size = margin < ((bmpWidth < bmpHeight) ? bmpWidth : bmpHeight) ? margin : (
                    (bmpWidth < bmpHeight) ? bmpWidth : bmpHeight);
            cropRect.left = (bmpWidth - size) / 2;
            cropRect.top = (bmpHeight - size) / 2;
            cropRect.right = cropRect.left + size;
            cropRect.bottom = cropRect.top + size;
            cropOverlay.setup(imageMatrix, bitmapRect, cropRect, currentShape);
            cropImageView.cropOverlay = cropOverlay;
            cropImageView.invalidate();
            // saveCroppedImage reads this field, so it must point at the overlay the user is
            // actually dragging.
            CropShapeActivity.this.cropOverlay = cropImageView.cropOverlay;
            CropShapeActivity.this.cropOverlay.setActive(true);
        }
    };

    /**
     * Renders the current shape into a cropSize square on the main thread, then hands the file
     * write to the loader thread. Each shape branch first fills the shape with the default opaque
     * paint on the transparent bitmap. It then switches to SRC_IN, so the drawn source shows only
     * where that fill left alpha. When a border is wanted, it strokes the same path in white.
     */
    private void saveCroppedImage() {
        // Nothing to save before the first setupCropRunnable, or while a save is already underway.
        if (null == cropOverlay || saving) {
            return;
        }

        saving = true;
        // This is the overlay's crop rect. It is passed as the source rect of drawBitmap below, so
        // it selects the part of sourceBitmap that is scaled into the destination rect.
        Rect crop = cropOverlay.getCropRect();
        Bitmap bmp = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Clears no flags and adds anti-aliasing and bitmap filtering to every draw on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        // Insets the image so the frame has room. With cropSize 300 and density 2: borderSize =
        // 300 - 8 = 292, border = 150 - 146 = 4, so borderRect spans 4 to 296, and the stroke
        // width set below is 2 * 5 = 10.
        int borderSize = (int) (cropSize - 4 * screenConfig.density);
        int border = cropSize / 2 - borderSize / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Rect borderRect = null;
        float density = 0;
        // Without a border, the image fills the whole square and the stroke width stays 0, which
        // is never used.
        if (showBorder) {
            borderRect = new Rect(border, border, border + borderSize, border + borderSize);
            density = screenConfig.density * 5;
        } else {
            borderRect = new Rect(0, 0, cropSize, cropSize);
        }

        try {
            // RECT needs no path: the rectangle itself is the mask.
            if (currentShape == CropGridOverlay.CropShape.RECT) {
                // The white square is the destination. SRC_IN paints the image only inside the
                // inset borderRect, so the white left around it forms the frame, 4 pixels per side
                // with the numbers above.
                if (showBorder) {
                    paint.setColor(getResources().getColor(android.R.color.white));
                    canvas.drawRect(new Rect(0, 0, cropSize, cropSize), paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);
                } else {
                    // Here borderRect is the whole square, so the opaque fill makes the entire
                    // image show through.
                    canvas.drawRect(borderRect, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);
                }
            } else if (currentShape == CropGridOverlay.CropShape.CIRCLE) {
                // A circle centred in the square with radius cropSize/2 touches all four edges.
                Path path = new Path();
                path.addCircle(cropSize / 2f, cropSize / 2f, cropSize / 2f, Path.Direction.CW);
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);

                // The paint still carries SRC_IN, so the white stroke only covers pixels the mask
                // already made opaque: the inner half of the stroke, inside the shape.
                if (showBorder) {
                    paint.setColor(getResources().getColor(android.R.color.white));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    canvas.drawPath(path, paint);
                }
            } else if (currentShape == CropGridOverlay.CropShape.TRIANGLE) {
                // Apex at the top centre, base along the bottom edge. The coordinates use integer
                // division, so an odd cropSize puts the apex half a pixel left of centre.
                Path path = new Path();
                path.moveTo(cropSize / 2, 0);
                path.lineTo(cropSize, cropSize);
                path.lineTo(0, cropSize);
                path.lineTo(cropSize / 2, 0);
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);

                if (showBorder) {
                    paint.setColor(getResources().getColor(android.R.color.white));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    canvas.drawPath(path, paint);
                }
            } else if (currentShape == CropGridOverlay.CropShape.DIAMOND) {
                // Top and bottom tips touch the edges, while the side tips sit 20 pixels in. These
                // are raw pixels, so the gap does not scale with density.
                Path path = new Path();
                path.moveTo(cropSize / 2, 0);
                path.lineTo(cropSize - 20, cropSize / 2);
                path.lineTo(cropSize / 2, cropSize);
                path.lineTo(20, cropSize / 2);
                path.lineTo(cropSize / 2, 0);
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);

                if (showBorder) {
                    paint.setColor(getResources().getColor(android.R.color.white));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    canvas.drawPath(path, paint);
                }
            } else if (currentShape == CropGridOverlay.CropShape.OCTAGON) {
                // Corners are cut at a quarter of the side. With cropSize 300 the top edge runs
                // from 75 to 225, and each side runs from 75 to 225.
                Path path = new Path();
                path.moveTo(cropSize / 4, 0);
                path.lineTo(cropSize * 3 / 4, 0);
                path.lineTo(cropSize, cropSize / 4);
                path.lineTo(cropSize, cropSize * 3 / 4);
                path.lineTo(cropSize * 3 / 4, cropSize);
                path.lineTo(cropSize / 4, cropSize);
                path.lineTo(0, cropSize * 3 / 4);
                path.lineTo(0, cropSize / 4);
                path.lineTo(cropSize / 4, 0);
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);

                if (showBorder) {
                    paint.setColor(getResources().getColor(android.R.color.white));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    canvas.drawPath(path, paint);
                }
            } else if (currentShape == CropGridOverlay.CropShape.OVAL) {
                // The oval spans the full width and is inset 20 raw pixels at the top and bottom.
                Path path = new Path();
                RectF ovalRect = new RectF();
                ovalRect.left = 0;
                ovalRect.top = 20;
                ovalRect.right = cropSize;
                ovalRect.bottom = cropSize - 20;
                path.addOval(ovalRect, Path.Direction.CW);
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);

                if (showBorder) {
                    paint.setColor(getResources().getColor(android.R.color.white));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    canvas.drawPath(path, paint);
                }
            } else if (currentShape == CropGridOverlay.CropShape.STAR) {
                Path path = new Path();
                // Row 0 of the returned array holds x offsets and row 1 holds y offsets from the
                // centre. The loop reads indices 0 to 10, so each row must hold at least 11
                // points.
                int[][] starPoints = cropOverlay.getStarPoints(cropSize / 2);
                path.moveTo(cropSize / 2 + starPoints[0][0], cropSize / 2 + starPoints[1][0]);
                for (int i = 1; i < 11; i++) {
                    path.lineTo(cropSize / 2 + starPoints[0][i], cropSize / 2 + starPoints[1][i]);
                }
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);

                if (showBorder) {
                    paint.setColor(getResources().getColor(android.R.color.white));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    canvas.drawPath(path, paint);
                }
            } else if (currentShape == CropGridOverlay.CropShape.PENTAGON) {
                // Five points with fixed raw-pixel insets of 20 and 40 from the sides and 20 from
                // the bottom, closed back at the top centre.
                Path path = new Path();
                path.moveTo(cropSize / 2, 0);
                path.lineTo(cropSize - 20, cropSize / 2 - 10);
                path.lineTo(cropSize - 40, cropSize - 20);
                path.lineTo(40, cropSize - 20);
                path.lineTo(20, cropSize / 2 - 10);
                path.lineTo(cropSize / 2, 0);
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);

                if (showBorder) {
                    paint.setColor(getResources().getColor(android.R.color.white));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    canvas.drawPath(path, paint);
                }
            } else if (currentShape == CropGridOverlay.CropShape.LOVE) {
                Path path = new Path();
                // The heart is built from cubic curves. yEvent is computed in int before widening,
                // so cropSize 300 gives 120 and xEvent 150. The first contour draws both upper
                // lobes and the right lower curve to the tip at the bottom centre. The second
                // contour starts again at the left and draws the left lower curve to the same tip.
                float yEvent = cropSize * 2 / 5;
                float xEvent = cropSize / 2;
                path.moveTo(0, yEvent);
                path.cubicTo(0, 0, xEvent, 0, xEvent, yEvent);
                path.cubicTo(xEvent, 0, cropSize, 0, cropSize, yEvent);
                path.cubicTo(cropSize - 20, cropSize - 30, xEvent, cropSize - 10, xEvent, cropSize);
                // Starting a new contour here means each contour is closed on its own when filled,
                // and the overlapping fills make up the lower half.
                path.moveTo(0, yEvent);
                path.cubicTo(20, cropSize - 30, xEvent, cropSize - 10, xEvent, cropSize);
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);

                if (showBorder) {
                    paint.setColor(getResources().getColor(android.R.color.white));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    canvas.drawPath(path, paint);
                }
            } else if (currentShape == CropGridOverlay.CropShape.HEXAGON) {
                Path path = new Path();
                // Same layout as the star points, but with 7 entries per row, indices 0 to 6.
                int[][] hexagonPoints = cropOverlay.getHexagonPoints(cropSize / 2);
                path.moveTo(cropSize / 2 + hexagonPoints[0][0], cropSize / 2 + hexagonPoints[1][0]);
                for (int i = 1; i < 7; i++) {
                    path.lineTo(cropSize / 2 + hexagonPoints[0][i], cropSize / 2 + hexagonPoints[1][i]);
                }
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, crop, borderRect, paint);

                if (showBorder) {
                    paint.setColor(getResources().getColor(android.R.color.white));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    canvas.drawPath(path, paint);
                }
            }

            // Asks for the same cropSize square that was drawn into.
            final Bitmap retVal = Bitmap.createScaledBitmap(bmp, cropSize, cropSize, true);

            // The file write runs on the loader thread, queued behind any decode already posted
            // there.
            loaderHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveCroppedBitmap(CropShapeActivity.this, retVal);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the bitmap as PNG to the location chosen by bitmapPath. Two names map to fixed paths
     * and two to paths under the plugin prefix. Any other name writes nothing, but the activity
     * still finishes.
     */
    private void saveCroppedBitmap(final Context context, final Bitmap bitmap) {
        if (bitmapPath.equals("ptnormal.png")) {
            LockerUtils.saveBitmapWithFormat(LockerUtils.getPtNormalPath(context), bitmap, Bitmap.CompressFormat.PNG);
        } else if (bitmapPath.equals("ptpressed.png")) {
            LockerUtils.saveBitmapWithFormat(LockerUtils.getPtPressedPath(context), bitmap, Bitmap.CompressFormat.PNG);
        } else if (bitmapPath.equals("ptleft.png")) {
            LockerUtils.saveBitmapWithFormat(LockerUtils.getPtLeftPath(LockerUtils.getPluginCouplesPrefix(context)),
                    bitmap, Bitmap.CompressFormat.PNG);
        } else if (bitmapPath.equals("ptright.png")) {
            LockerUtils.saveBitmapWithFormat(LockerUtils.getPtRightPath(LockerUtils.getPluginCouplesPrefix(context)),
                    bitmap, Bitmap.CompressFormat.PNG);
        }

        // Runs after the write returns, so the bitmap is only recycled once it has been saved.
        // Finishing here closes the activity once the save is done.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cropImageView.clearOverlay();
                bitmap.recycle();
                CropShapeActivity.this.finish();
            }
        });
    }

    /**
     * Handles the editor buttons and the shape entries of the popup. It then refreshes the popup's
     * highlight after every click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_image:
                LockerUtils.pickImageFromGallery(CropShapeActivity.this);
                break;
            case R.id.left_rotate:
                // A rotation of 270 degrees turns the image left and 90 turns it right. The
                // replacement bitmap gets a rebuilt overlay, so the crop square returns to the
                // centre.
                sourceBitmap = LockerUtils.rotateBitmap(270, sourceBitmap);
                refreshCropView();
                break;
            case R.id.right_rotate:
                sourceBitmap = LockerUtils.rotateBitmap(90, sourceBitmap);
                refreshCropView();
                break;
            case R.id.button_save:
                saveCroppedImage();
                break;
            case R.id.crop_shape:
                showShapePopup();
                break;
            case R.id.shape_love:
                // Each shape case acts only when the shape changes. It rebuilds the overlay with
                // the new mask, closes the popup (whose dismiss listener shows editLayout) and
                // switches the toolbar icon. Tapping the current shape leaves the popup open.
                if (currentShape != CropGridOverlay.CropShape.LOVE) {
                    currentShape = CropGridOverlay.CropShape.LOVE;
                    refreshCropView();
                    shapePopup.dismiss();
                    cropShapeView.setImageResource(R.drawable.love_pressed);
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shape_star:
                if (currentShape != CropGridOverlay.CropShape.STAR) {
                    currentShape = CropGridOverlay.CropShape.STAR;
                    refreshCropView();
                    shapePopup.dismiss();
                    cropShapeView.setImageResource(R.drawable.star_pressed);
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shape_pentagon:
                if (currentShape != CropGridOverlay.CropShape.PENTAGON) {
                    currentShape = CropGridOverlay.CropShape.PENTAGON;
                    refreshCropView();
                    shapePopup.dismiss();
                    cropShapeView.setImageResource(R.drawable.pentagon_pressed);
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shape_circle:
                if (currentShape != CropGridOverlay.CropShape.CIRCLE) {
                    currentShape = CropGridOverlay.CropShape.CIRCLE;
                    refreshCropView();
                    shapePopup.dismiss();
                    cropShapeView.setImageResource(R.drawable.circle_pressed);
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shape_rect:
                if (currentShape != CropGridOverlay.CropShape.RECT) {
                    currentShape = CropGridOverlay.CropShape.RECT;
                    refreshCropView();
                    shapePopup.dismiss();
                    cropShapeView.setImageResource(R.drawable.rect_pressed);
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shape_hexagon:
                if (currentShape != CropGridOverlay.CropShape.HEXAGON) {
                    currentShape = CropGridOverlay.CropShape.HEXAGON;
                    refreshCropView();
                    shapePopup.dismiss();
                    cropShapeView.setImageResource(R.drawable.hexagon_pressed);
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shape_triangle:
                if (currentShape != CropGridOverlay.CropShape.TRIANGLE) {
                    currentShape = CropGridOverlay.CropShape.TRIANGLE;
                    refreshCropView();
                    shapePopup.dismiss();
                    cropShapeView.setImageResource(R.drawable.triangle_pressed);
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shape_octagon:
                if (currentShape != CropGridOverlay.CropShape.OCTAGON) {
                    currentShape = CropGridOverlay.CropShape.OCTAGON;
                    refreshCropView();
                    shapePopup.dismiss();
                    cropShapeView.setImageResource(R.drawable.octagon_pressed);
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shape_oval:
                if (currentShape != CropGridOverlay.CropShape.OVAL) {
                    currentShape = CropGridOverlay.CropShape.OVAL;
                    refreshCropView();
                    shapePopup.dismiss();
                    cropShapeView.setImageResource(R.drawable.oval_pressed);
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shape_diamond:
                if (currentShape != CropGridOverlay.CropShape.DIAMOND) {
                    currentShape = CropGridOverlay.CropShape.DIAMOND;
                    refreshCropView();
                    shapePopup.dismiss();
                    cropShapeView.setImageResource(R.drawable.diamond_pressed);
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        // Before any popup is shown, shapeViews is empty and this does nothing. After
        // showShapePopup fills it, it marks the current shape in the freshly opened popup.
        saveWallpaperSettings();
    }

    /**
     * Inflates a new shape picker each time, tags each entry with its CropShape and routes clicks
     * to onClick. It then shows the picker as a focusable popup near the bottom.
     */
    private void showShapePopup() {
        // The editing controls stay hidden for as long as the popup is open; the dismiss listener
        // below restores them.
        editLayout.setVisibility(View.GONE);
        Context context = getApplicationContext();
        View view = inflater.inflate(R.layout.window_crop_shape, null);

        shapeStar = (ShapeImageView) view.findViewById(R.id.shape_star);
        shapePentagon = (ShapeImageView) view.findViewById(R.id.shape_pentagon);
        shapeCircle = (ShapeImageView) view.findViewById(R.id.shape_circle);
        shapeRect = (ShapeImageView) view.findViewById(R.id.shape_rect);
        shapeTriangle = (ShapeImageView) view.findViewById(R.id.shape_triangle);
        shapeDiamond = (ShapeImageView) view.findViewById(R.id.shape_diamond);
        shapeOctagon = (ShapeImageView) view.findViewById(R.id.shape_octagon);
        shapeOval = (ShapeImageView) view.findViewById(R.id.shape_oval);
        shapeLove = (ShapeImageView) view.findViewById(R.id.shape_love);
        shapeHexagon = (ShapeImageView) view.findViewById(R.id.shape_hexagon);

        // These tags are what saveWallpaperSettings compares with currentShape to choose the
        // highlighted entry.
        shapeStar.shape = CropGridOverlay.CropShape.STAR;
        shapePentagon.shape = CropGridOverlay.CropShape.PENTAGON;
        shapeCircle.shape = CropGridOverlay.CropShape.CIRCLE;
        shapeRect.shape = CropGridOverlay.CropShape.RECT;
        shapeTriangle.shape = CropGridOverlay.CropShape.TRIANGLE;
        shapeDiamond.shape = CropGridOverlay.CropShape.DIAMOND;
        shapeOctagon.shape = CropGridOverlay.CropShape.OCTAGON;
        shapeOval.shape = CropGridOverlay.CropShape.OVAL;
        shapeLove.shape = CropGridOverlay.CropShape.LOVE;
        shapeHexagon.shape = CropGridOverlay.CropShape.HEXAGON;

        shapeStar.setOnClickListener(this);
        shapePentagon.setOnClickListener(this);
        shapeCircle.setOnClickListener(this);
        shapeRect.setOnClickListener(this);
        shapeTriangle.setOnClickListener(this);
        shapeDiamond.setOnClickListener(this);
        shapeOctagon.setOnClickListener(this);
        shapeOval.setOnClickListener(this);
        shapeLove.setOnClickListener(this);
        shapeHexagon.setOnClickListener(this);

        // Cleared first, so the list only holds the entries of the popup being shown now, not
        // those of earlier ones.
        shapeViews.clear();

        shapeViews.add(shapeStar);
        shapeViews.add(shapePentagon);
        shapeViews.add(shapeCircle);
        shapeViews.add(shapeRect);
        shapeViews.add(shapeTriangle);
        shapeViews.add(shapeDiamond);
        shapeViews.add(shapeOctagon);
        shapeViews.add(shapeOval);
        shapeViews.add(shapeLove);
        shapeViews.add(shapeHexagon);

        // The fourth argument makes the popup focusable. Together with the background drawable and
        // outside touch, a tap outside closes it.
        shapePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        shapePopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        shapePopup.setAnimationStyle(R.style.anim_menu_bottombar);
        shapePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        shapePopup.setTouchable(true);
        shapePopup.setOutsideTouchable(true);
        view.setFocusableInTouchMode(true);
        // Anchored to the bottom with a vertical offset of 100 dp converted to pixels; with
        // density 3 that is 300 pixels.
        shapePopup.showAtLocation(saveButton, Gravity.BOTTOM, 0, (int) (screenConfig.density * 100));

        shapePopup.update();
        // Every way of closing, whether by shape choice or by an outside tap, makes the editing
        // controls visible again.
        shapePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                editLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Plain Handler bound to the loader thread's looper, used to queue decoding and saving work
     * off the main thread.
     */
    private class LoaderHandler extends Handler {
        public LoaderHandler(Looper looper) {
            super(looper);
        }
    }
}
