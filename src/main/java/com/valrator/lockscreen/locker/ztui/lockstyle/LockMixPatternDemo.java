/*
 * Previews a mixed pattern grid in which each of the nine cells has its own icon. loadImages fills
 * two nine-slot bitmap arrays, normal and pressed, from either built-in resource sets or files,
 * and sets the scale multiplier that drawCell applies. onDraw then draws the normal icon of each
 * cell, centred in square cells sized from ScreenSize. The pressed array is never drawn here and
 * is only handed out through getBitmapPressed and saveBitmaps. Until loadImages runs every slot is
 * null and each cell stays blank.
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

import com.valrator.lockscreen.locker.activity.password.pattern.mixpattern.MixPatternConfig;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;

public class LockMixPatternDemo extends View {
    private static final String TAG = LockMixPatternDemo.class.getSimpleName();
    /**
     * Slot i holds the icon of cell i, counted row by row from the top left, so row 1 column 2 is
     * slot 5.
     */
    private Bitmap[] normalBitmaps = new Bitmap[9];
    private Bitmap[] pressedBitmaps = new Bitmap[9];
    private float cellWidth;
    private float cellHeight;
    private Context context;
    /**
     * Multiplier applied after the cell fit in drawCell; loadImages sets it to 1 for resources or
     * density / 2 for files.
     */
    private float scale = 1f;
    private final Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private ScreenSize config;

    public LockMixPatternDemo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        config = ScreenSize.getInstance();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    public void loadImages(MixPatternConfig config) {
        try {
            // To prevents memory leak
            recycleBitmaps();
            // Type 1001 reads the built-in tables, where getLocalCategory picks the row of each
            // table; any other type builds file paths from getOnlineFilename, passing numbers 1 to
            // 9 for slots 0 to 8.
            if (config.getResourceType() == 1001) {
                for (int i = 0; i < 9; i++) {
                    normalBitmaps[i] = BitmapFactory.decodeResource(getResources(), LockStyleConstants.normalIconSets[config.getLocalCategory()][i]);
                    pressedBitmaps[i] = BitmapFactory.decodeResource(getResources(), LockStyleConstants.pressedIconSets[config.getLocalCategory()][i]);
                }
                scale = 1.0f;
            } else {
                for (int i = 0; i < 9; i++) {
                    normalBitmaps[i] = BitmapFactory.decodeFile(LockerUtils.getNormalPath(config.getOnlineFilename(), i + 1));
                    pressedBitmaps[i] = BitmapFactory.decodeFile(LockerUtils.getPressedPath(config.getOnlineFilename(), i + 1));
                }

                // Example: at density 3 the factor is 1.5, so file icons are drawn half again as
                // large as the cell fit alone gives.
                scale = this.config.density / 2.0f;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every cell is a square of patternCellSize, and the view reports three whole-pixel cells
        // each way whatever the measure specs say.
        this.cellWidth = config.patternCellSize;
        this.cellHeight = cellWidth;
        setMeasuredDimension(((int) cellWidth) * 3, ((int) cellHeight) * 3);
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
                // Only normal icons are drawn, so this preview never shows a pressed state.
                drawCell(canvas, (int) x, (int) y, normalBitmaps[row * 3 + col]);
            }
        }
    }

    private void drawCell(final Canvas canvas, final int startX, final int startY, final Bitmap bitmap) {
        // A null slot makes getWidth throw, and the catch below turns that into an empty cell.
        try {
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            final int xOffset = (int) ((cellWidth - bitmapWidth) / 2.0f);
            final int yOffset = (int) ((cellHeight - bitmapHeight) / 2.0f);

            // Ratio of the cell size to the bitmap size
            final float scaleWidth = cellWidth / bitmapWidth;
            final float scaleHeight = cellHeight / bitmapHeight;

            // Never scale the bitmap up beyond its own size
            final float finalWidth = Math.min(scaleWidth, 1f) * scale;
            // The cap acts before the multiplier, so a file icon can still exceed its own size:
            // cell 150, bitmap 100, density 3 gives min(1.5, 1) * 1.5 = 1.5, a 150 px icon, while
            // a 200 px resource icon in the same cell gets 0.75.
            final float finalHeight = Math.min(scaleHeight, 1f) * scale;
            // The offsets centre the unscaled bitmap in the cell, and the pre-operations below
            // scale it about its own centre, so it stays centred at any factor.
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
     * How much the icons are enlarged: 1 for the built-in sets, half the density for downloads.
     */
    public float getScale() {
        return scale;
    }

    /**
     * Returns the live array fields, so callers see later loads and recycling.
     */
    public Bitmap[] getBitmapNormal() {
        return normalBitmaps;
    }

    public Bitmap[] getBitmapPressed() {
        return pressedBitmaps;
    }

    /**
     * Writes slot i to the MixPt paths under index 0 to 8, whatever numbering the files were
     * loaded with; slots left null by a failed load are passed on as they are.
     */
    public void saveBitmaps() {
        for (int i = 0; i < 9; i++) {
            LockerUtils.saveBitmapPng(LockerUtils.getMixPtNormalPath(context, i), normalBitmaps[i]);
            LockerUtils.saveBitmapPng(LockerUtils.getMixPtPressedPath(context, i), pressedBitmaps[i]);
        }
    }

    /**
     * Recycles without clearing the slots, so the arrays keep the recycled bitmaps until
     * loadImages fills them again.
     */
    public void recycleBitmaps() {
        for (int i = 0; i < 9; i++) {
            Bitmap bitmap = normalBitmaps[i];
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = pressedBitmaps[i];
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
