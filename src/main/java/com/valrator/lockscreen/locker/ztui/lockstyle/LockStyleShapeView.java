package com.valrator.lockscreen.locker.ztui.lockstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo of the main-screen styles My Name and Puzzle, cut to a shape. The shapes are read from
 * an asset with one SVG path per line, drawn in a 100 x 100 box; the shape index picks the line.
 * getMaskBitmap gives the cut photo with its border, as the main screen shows it.
 */
public class LockStyleShapeView extends View {
    private final List<String> shapePaths = new ArrayList<>();
    private Bitmap photo;
    private Bitmap maskBitmap;
    private int size;
    private int shape;
    private boolean showBorder;
    private int color;
    private int borderAlpha = 255;

    public LockStyleShapeView(Context context) {
        this(context, null);
    }

    public LockStyleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the photo at picturePath (none: a pale fill) and the shapes in svgAsset, and draws the
     * photo at sizePx in shape, with a border in color at borderAlpha when showBorder is set.
     */
    public void init(String picturePath, String svgAsset, int sizePx, int shape, boolean showBorder, int color,
                     int borderAlpha) {
        readShapes(svgAsset);
        recycleBitmap();
        if (picturePath != null && new File(picturePath).exists()) {
            photo = BitmapFactory.decodeFile(picturePath);
        }
        this.size = Math.max(1, sizePx);
        this.shape = shape;
        this.showBorder = showBorder;
        this.color = color;
        this.borderAlpha = borderAlpha;
        rebuild();
        requestLayout();
    }

    public void loadShape(String picturePath, String svgAsset, int sizePx, int shape, boolean showBorder, int color,
                          int borderAlpha) {
        init(picturePath, svgAsset, sizePx, shape, showBorder, color, borderAlpha);
    }

    private void readShapes(String svgAsset) {
        shapePaths.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open(svgAsset)));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    shapePaths.add(line.trim());
                }
            }
            reader.close();
        } catch (Exception e) {
            // no shapes: the photo stays square
        }
    }

    private void rebuild() {
        Bitmap cut = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Path outline = null;
        if (!shapePaths.isEmpty()) {
            outline = PathParser.createPathFromPathData(shapePaths.get(Math.abs(shape) % shapePaths.size()));
            Matrix matrix = new Matrix();
            matrix.setScale(size / 100f, size / 100f);
            outline.transform(matrix);
            canvas.clipPath(outline);
        }
        if (photo != null) {
            int side = Math.min(photo.getWidth(), photo.getHeight());
            int left = (photo.getWidth() - side) / 2;
            int top = (photo.getHeight() - side) / 2;
            canvas.drawBitmap(photo, new Rect(left, top, left + side, top + side), new RectF(0, 0, size, size), paint);
        } else {
            canvas.drawColor(0x80FFFFFF);
        }
        if (showBorder && outline != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size * 0.04f);
            paint.setColor(color);
            paint.setAlpha(borderAlpha);
            canvas.drawPath(outline, paint);
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = cut;
        invalidate();
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public void setShape(int shape) {
        this.shape = shape;
        rebuild();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        rebuild();
    }

    public void setBorderAlph(int alpha) {
        this.borderAlpha = alpha;
        rebuild();
    }

    public void setColor(int color) {
        this.color = color;
        rebuild();
    }

    /** Frees the photo; the cut picture stays until release. */
    public void recycleBitmap() {
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
    }

    public void release() {
        recycleBitmap();
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            canvas.drawBitmap(maskBitmap, (getWidth() - size) / 2f, (getHeight() - size) / 2f, null);
        }
    }
}
