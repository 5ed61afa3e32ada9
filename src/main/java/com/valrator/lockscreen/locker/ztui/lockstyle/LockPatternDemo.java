/*
 * Previews a single-icon pattern style on a 3x3 grid: the centre cell shows the pressed bitmap and
 * the other eight show the normal one, each centred in a square cell of patternCellSize. The
 * bitmaps come from loadBitmaps, which reads a resource or file pair from PatternSettings and sets
 * the scale multiplier, or from loadThemeBitmaps, which loads the pair for the stored pattern
 * source. saveBitmaps writes the current pair to the same PtIn paths that loadThemeBitmaps passes.
 * Each loader recycles the old pair first, and the loads and draws swallow their exceptions.
 */
package com.valrator.lockscreen.locker.ztui.lockstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valrator.lockscreen.locker.activity.password.pattern.PatternSettings;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;

public class LockPatternDemo extends View {

    /**
     * The one pair shared by all nine cells; null until a load succeeds or after recycleBitmaps.
     */
    private Bitmap normalBitmap, pressedBitmap;
    private float cellWidth, cellHeight;
    private Paint paint = new Paint();
    private Context context;
    /**
     * Multiplier applied after the fit in drawCell; loadThemeBitmaps leaves it at whatever the
     * last loadBitmaps set.
     */
    private float scale = 1f;
    private final Matrix matrix = new Matrix();
    private ScreenSize config;

    public LockPatternDemo(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context.getApplicationContext();
        config = ScreenSize.getInstance();

        // Smooth drawing of scaled bitmaps
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

    }

    public void loadThemeBitmaps() {
        try {
            recycleBitmaps();
            // Each call gets the stored lockPatternSource plus a PtIn path and a Pt path for one
            // state, and its result replaces the bitmap just recycled.
            this.normalBitmap = LockerUtils.loadPatternBitmapNoScale(LockerSettings.getInstance(context.getApplicationContext()).lockPatternSource, LockerUtils.getPtInNormalPath(context), LockerUtils.getPtNormalPath(context));
            this.pressedBitmap = LockerUtils.loadPatternBitmapNoScale(LockerSettings.getInstance(context.getApplicationContext()).lockPatternSource, LockerUtils.getPtInPressedPath(context), LockerUtils.getPtPressedPath(context));
        } catch (Exception ignore) {
        }
    }

    /**
     * @param patternSettings The bitmap settings to load.
     */
    public void loadBitmaps(PatternSettings patternSettings) {
        try {
            // To prevents memory leak
            recycleBitmaps();
            // Type 1001 uses the settings' resource ids and a factor of 1; any other type decodes
            // the online file paths and uses density / 2, such as 1.5 at density 3.
            if (patternSettings.getResourceType() == 1001) {
                normalBitmap = BitmapFactory.decodeResource(getResources(), patternSettings.getNormalRes());
                pressedBitmap = BitmapFactory.decodeResource(getResources(), patternSettings.getPressedRes());
                scale = 1.0f;
            } else {
                normalBitmap = BitmapFactory.decodeFile(patternSettings.getOnlineNormal());
                pressedBitmap = BitmapFactory.decodeFile(patternSettings.getOnlinePressed());
                scale = config.density / 2.0f;
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes from the shared cell size plus padding; the measure specs are ignored. Each
        // cell is truncated to whole pixels before tripling.
        this.cellWidth = config.patternCellSize;
        this.cellHeight = cellWidth;
        setMeasuredDimension(((int)cellWidth )* 3 + getPaddingLeft() + getPaddingRight(),
                ((int)cellHeight) * 3 + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float cellWidth = this.cellWidth;
        final float cellHeight = this.cellHeight;
        final int top = getPaddingTop();
        final int left = getPaddingLeft();
        for (int row = 0; row < 3; row++) {
            float y = top + row * cellHeight;
            for (int col = 0; col < 3; col++) {
                float x = left + col * cellWidth;
                // Only the centre cell (1, 1) is drawn pressed, so both states appear in the
                // preview.
                if (row == 1 && col == 1) {
                    drawCell(canvas, (int) x, (int) y, true);
                } else {
                    drawCell(canvas, (int) x, (int) y, false);
                }
            }
        }
    }

    private void drawCell(final Canvas canvas, final int startX, final int startY, final boolean full) {
        try {
            final Bitmap bitmap;
            if (full) {
                bitmap = pressedBitmap;
            } else {
                bitmap = normalBitmap;
            }
            // With no bitmap loaded getWidth throws, and the catch leaves the cell blank.
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            final int xOffset = (int) ((cellWidth - bitmapWidth) / 2.0f);
            final int yOffset = (int) ((cellHeight - bitmapHeight) / 2.0f);
            // Ratio of the cell size to the bitmap size
            float scaleWidth = cellWidth / bitmapWidth;
            float scaleHeight = cellHeight / bitmapHeight;
            // Never scale the bitmap up beyond its own size
            final float finalWidth = Math.min(scaleWidth, 1f) * scale;
            final float finalHeight = Math.min(scaleHeight, 1f) * scale;
            // The offsets place the unscaled bitmap's centre on the cell's centre before the scale
            // about that centre.
            matrix.setTranslate(xOffset + startX, yOffset + startY);
            // For scaling with anchor point of center,
            // 1. We translate the canvas to make center of bitmap to coincide with (0, 0)
            matrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
            // 2. Scale it
            matrix.preScale(finalWidth, finalHeight);
            // 3. Translate the bitmap back
            matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
            // Draw the image onto the screen
            canvas.drawBitmap(bitmap, matrix, paint);
        } catch (Exception ex) {
        }
    }

    /**
     * Nulls each field after recycling, so saveBitmaps skips it and drawCell finds nothing to
     * draw.
     */
    public void recycleBitmaps() {
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap.recycle();
            normalBitmap = null;
        }
        if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
            pressedBitmap.recycle();
            pressedBitmap = null;
        }
    }

    /**
     * Skips a state that is null or recycled, so after recycleBitmaps nothing is written.
     */
    public void saveBitmaps() {
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            LockerUtils.saveBitmapPng(LockerUtils.getPtInNormalPath(context), normalBitmap);

        }
        if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
            LockerUtils.saveBitmapPng(LockerUtils.getPtInPressedPath(context), pressedBitmap);
        }
    }
}
