package com.valrator.lockscreen.locker.ztui.lockstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Editor canvas of the picture lock styles: a grid of cells, each showing its own photo cut to the
 * chosen shape (an entry of LockStyleConstants.lockStyleNormalIcons used as alpha mask), with an
 * optional border and label. The finished cells ("masks") are what the lock screen draws: they are
 * written as ARGB images to maskPath(key). A preview view shares the maps of the editing view
 * (setmPMap / setmMaskPMap) and only draws them.
 */
public abstract class PictureGridView extends View {
    /** Cell keys row by row; an empty key is a blank cell. */
    private final String[][] keys;
    /** Photo of each key, as cropped. */
    protected Map<String, Bitmap> mPMap = new HashMap<>();
    /** Finished cell of each key. */
    protected Map<String, Bitmap> mMaskPMap = new HashMap<>();
    protected boolean mIsPrepare = false;

    protected float scale = 1f;
    protected int shape;
    protected boolean showDigit;
    protected boolean showBorder;
    protected int fontColor;
    /** Colour the border is drawn in; 0 keeps the shape's own colour. */
    protected int borderColor;
    protected int borderAlpha = 255;
    protected float pictureScale = 1f;
    protected int cellSize;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String pressedKey;

    public PictureGridView(Context context, AttributeSet attrs, String[][] keys) {
        super(context, attrs);
        this.keys = keys;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** File of the cropped photo of key. */
    protected abstract String picturePath(String key);

    /** File the finished cell of key is written to. */
    protected abstract String maskPath(String key);

    /** Called when a cell is tapped; by default the tap stays a click of the whole view. */
    protected boolean onCellTapped(String key) {
        return false;
    }

    /** Label drawn on the cell of key when digits are shown. */
    protected String labelOf(String key) {
        return key;
    }

    protected void configure(float scale, int shape, boolean showDigit, boolean showBorder, int color,
                             int borderAlpha, float pictureScale) {
        this.scale = scale;
        this.shape = shape;
        this.showDigit = showDigit;
        this.showBorder = showBorder;
        this.fontColor = color;
        this.borderAlpha = borderAlpha;
        this.pictureScale = pictureScale;
        cellSize = Math.max(1, (int) (ScreenSize.getInstance().numberCellSize * scale));
        textPaint.setTextSize(cellSize * 0.3f);
        requestLayout();
    }

    /** Reads every photo from its file and finishes all cells. */
    protected void loadPictures() {
        for (String[] row : keys) {
            for (String key : row) {
                if (key.length() > 0) {
                    readPicture(key);
                }
            }
        }
        rebuildMasks();
    }

    /** Reads the photo of one key again, after it was cropped. */
    public void loadPicture(String key) {
        readPicture(key);
        rebuildMasks();
    }

    private void readPicture(String key) {
        Bitmap old = mPMap.remove(key);
        if (old != null) {
            old.recycle();
        }
        String path = picturePath(key);
        if (new File(path).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                mPMap.put(key, bitmap);
            }
        }
    }

    protected void rebuildMasks() {
        Map<String, Bitmap> masks = new HashMap<>();
        // A negative shape (the grid style's default) leaves the cells square.
        Bitmap shapeMask = shape < 0 ? null
                : BitmapFactory.decodeResource(getResources(), LockStyleConstants.lockStyleNormalIcons[shape]);
        for (String[] row : keys) {
            for (String key : row) {
                if (key.length() > 0) {
                    masks.put(key, composeCell(key, shapeMask));
                }
            }
        }
        if (shapeMask != null) {
            shapeMask.recycle();
        }
        mMaskPMap = masks;
        mIsPrepare = true;
        invalidate();
    }

    /**
     * The photo (or a pale fill without one) scaled by pictureScale around the cell centre, cut to
     * the shape, then the shape's border at borderAlpha (in borderColor when one is set) and the
     * label in fontColor on top.
     */
    private Bitmap composeCell(String key, Bitmap shapeMask) {
        Bitmap cell = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cell);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float inset = cellSize * (1 - pictureScale) / 2f;
        RectF target = new RectF(inset, inset, cellSize - inset, cellSize - inset);
        Bitmap photo = mPMap.get(key);
        if (photo != null && !photo.isRecycled()) {
            canvas.drawBitmap(photo, centerSquare(photo), target, p);
        } else {
            p.setColor(0x80FFFFFF);
            canvas.drawRect(target, p);
        }
        Rect whole = new Rect(0, 0, cellSize, cellSize);
        if (shapeMask != null) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(shapeMask, null, whole, p);
            p.setXfermode(null);
            if (showBorder) {
                p.setAlpha(borderAlpha);
                if (borderColor != 0) {
                    p.setColorFilter(new PorterDuffColorFilter(borderColor, PorterDuff.Mode.SRC_IN));
                }
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                canvas.drawBitmap(shapeMask, null, whole, p);
                p.setXfermode(null);
            }
        }
        if (showDigit) {
            textPaint.setColor(fontColor);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            canvas.drawText(labelOf(key), cellSize / 2f, cellSize / 2f - (metrics.ascent + metrics.descent) / 2f, textPaint);
        }
        return cell;
    }

    private static Rect centerSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** Writes every finished cell to its mask file. */
    protected void writeMasks() {
        if (!mIsPrepare) {
            rebuildMasks();
        }
        for (Map.Entry<String, Bitmap> mask : mMaskPMap.entrySet()) {
            LockerUtils.saveBitmapPng(maskPath(mask.getKey()), mask.getValue());
        }
    }

    protected void clearPressed() {
        pressedKey = null;
        invalidate();
    }

    public void setShape(int shape) {
        this.shape = shape;
        rebuildMasks();
    }

    public void setFontColor(int color) {
        this.fontColor = color;
        rebuildMasks();
    }

    public void setShowDigit(boolean showDigit) {
        this.showDigit = showDigit;
        rebuildMasks();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        rebuildMasks();
    }

    public void setBorderAlph(int alpha) {
        this.borderAlpha = alpha;
        rebuildMasks();
    }

    /** Size of the photo inside its cell, 1 = the whole cell. */
    public void setScale(float pictureScale) {
        this.pictureScale = pictureScale;
        if (!mPMap.isEmpty() || !mMaskPMap.isEmpty()) {
            rebuildMasks();
        }
    }

    public Map<String, Bitmap> getmPMap() {
        return mPMap;
    }

    public void setmPMap(Map<String, Bitmap> map) {
        this.mPMap = map;
    }

    public Map<String, Bitmap> getmMaskPMap() {
        return mMaskPMap;
    }

    public void setmMaskPMap(Map<String, Bitmap> map) {
        this.mMaskPMap = map;
    }

    public void setmIsPrepare(boolean prepare) {
        this.mIsPrepare = prepare;
    }

    public int getViewHeight() {
        return cellSize * keys.length;
    }

    public int getmViewWidth() {
        return cellSize * keys[0].length;
    }

    public void release() {
        for (Bitmap bitmap : mPMap.values()) {
            bitmap.recycle();
        }
        for (Bitmap bitmap : mMaskPMap.values()) {
            bitmap.recycle();
        }
        mPMap = new HashMap<>();
        mMaskPMap = new HashMap<>();
        mIsPrepare = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getmViewWidth(), getViewHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mIsPrepare) {
            return;
        }
        float cell = Math.min(getWidth() / (float) keys[0].length, getHeight() / (float) keys.length);
        for (int row = 0; row < keys.length; row++) {
            for (int col = 0; col < keys[row].length; col++) {
                Bitmap mask = mMaskPMap.get(keys[row][col]);
                if (mask == null || mask.isRecycled()) {
                    continue;
                }
                paint.setAlpha(keys[row][col].equals(pressedKey) ? 128 : 255);
                canvas.drawBitmap(mask, null,
                        new RectF(col * cell, row * cell, (col + 1) * cell, (row + 1) * cell), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String key = keyAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = key;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                pressedKey = null;
                invalidate();
                if (key != null && onCellTapped(key)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPressed();
                break;
        }
        return super.onTouchEvent(event) || key != null;
    }

    private String keyAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        int col = (int) (x / (getWidth() / (float) keys[0].length));
        int row = (int) (y / (getHeight() / (float) keys.length));
        if (row < 0 || row >= keys.length || col < 0 || col >= keys[row].length || keys[row][col].length() == 0) {
            return null;
        }
        return keys[row][col];
    }
}
