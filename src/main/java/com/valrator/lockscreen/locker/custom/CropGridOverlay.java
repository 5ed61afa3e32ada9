package com.valrator.lockscreen.locker.custom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop frame drawn over an image: the area outside the chosen shape is shaded, the shape is
 * outlined, and a rectangle carries a grid (3 x 4 cells for RECT_CLIP, the tiles it is cut into).
 * The frame is kept in image pixels inside the image; the frame's width to height ratio stays
 * fixed while it is resized, unless fixedAspect is cleared.
 */
public class CropGridOverlay {

    public enum CropShape {
        RECT, RECT_CLIP, CIRCLE, OVAL, TRIANGLE, DIAMOND, PENTAGON, HEXAGON, OCTAGON, STAR, LOVE
    }

    /** What a drag does: move the frame or resize it from the touched edges. */
    public enum CropAction {
        None, Move, Grow
    }

    /** hitTest results; edge codes combine at corners. */
    public static final int HIT_NONE = 1;
    public static final int HIT_LEFT = 2;
    public static final int HIT_RIGHT = 4;
    public static final int HIT_TOP = 8;
    public static final int HIT_BOTTOM = 16;
    public static final int HIT_MOVE = 32;

    /** Maps image pixels to view pixels; the owning view copies its matrix in after a layout. */
    public final Matrix imageMatrix = new Matrix();
    protected boolean fixedAspect = true;

    private final View view;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final RectF drawRect = new RectF();
    /** The shape's outline around drawRect, rebuilt whenever drawRect or the shape changes. */
    private final Path outline = new Path();
    private final Paint shadePaint = new Paint();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final float hitSlop;
    private CropShape shape = CropShape.RECT;
    private CropAction action = CropAction.None;
    private boolean active;
    private float aspect = 1f;

    public CropGridOverlay(View view) {
        this.view = view;
        float density = view.getResources().getDisplayMetrics().density;
        hitSlop = 20 * density;
        shadePaint.setColor(0x99000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
        gridPaint.setColor(0x88FFFFFF);
        gridPaint.setStrokeWidth(density);
        addShapePath(outline, drawRect);
    }

    public void setup(Matrix matrix, Rect imageRect, RectF cropRect, CropShape shape) {
        imageMatrix.set(matrix);
        this.imageRect.set(imageRect);
        this.cropRect.set(cropRect);
        this.shape = shape;
        aspect = cropRect.width() / cropRect.height();
        updateMatrix();
    }

    public void setActive(boolean active) {
        this.active = active;
        view.invalidate();
    }

    public void setAction(CropAction action) {
        this.action = action;
    }

    /** Recomputes where the frame is drawn after imageMatrix changed. */
    public void updateMatrix() {
        imageMatrix.mapRect(drawRect, cropRect);
        outline.rewind();
        addShapePath(outline, drawRect);
        view.invalidate();
    }

    /** The frame in image pixels. */
    public Rect getCropRect() {
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

    /** Which part of the frame a touch at view point x, y grabs. */
    public int hitTest(float x, float y) {
        boolean nearX = x >= drawRect.left - hitSlop && x < drawRect.right + hitSlop;
        boolean nearY = y >= drawRect.top - hitSlop && y < drawRect.bottom + hitSlop;
        int hit = 0;
        if (nearY && Math.abs(x - drawRect.left) < hitSlop) {
            hit |= HIT_LEFT;
        }
        if (nearY && Math.abs(x - drawRect.right) < hitSlop) {
            hit |= HIT_RIGHT;
        }
        if (nearX && Math.abs(y - drawRect.top) < hitSlop) {
            hit |= HIT_TOP;
        }
        if (nearX && Math.abs(y - drawRect.bottom) < hitSlop) {
            hit |= HIT_BOTTOM;
        }
        if (hit == 0) {
            hit = drawRect.contains(x, y) ? HIT_MOVE : HIT_NONE;
        }
        return hit;
    }

    /** Applies a drag of dx, dy view pixels to the part grabbed (a hitTest result). */
    public void onDrag(int hit, float dx, float dy) {
        if (drawRect.width() <= 0 || cropRect.width() <= 0) {
            return;
        }
        float scale = drawRect.width() / cropRect.width();
        dx /= scale;
        dy /= scale;
        if (action == CropAction.Move) {
            cropRect.offset(dx, dy);
        } else if (action == CropAction.Grow) {
            grow(hit, dx, dy);
        }
        keepInside();
        updateMatrix();
    }

    private void grow(int hit, float dx, float dy) {
        float minSize = 2 * hitSlop / (drawRect.width() / cropRect.width());
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;
        if ((hit & HIT_LEFT) != 0) {
            left += dx;
        }
        if ((hit & HIT_RIGHT) != 0) {
            right += dx;
        }
        if ((hit & HIT_TOP) != 0) {
            top += dy;
        }
        if ((hit & HIT_BOTTOM) != 0) {
            bottom += dy;
        }
        float width = Math.max(minSize, Math.min(imageRect.width(), right - left));
        float height = Math.max(minSize, Math.min(imageRect.height(), bottom - top));
        if (fixedAspect) {
            // The edge dragged furthest decides; the other side follows the ratio.
            if ((hit & (HIT_LEFT | HIT_RIGHT)) != 0
                    && ((hit & (HIT_TOP | HIT_BOTTOM)) == 0 || width / aspect > height)) {
                height = width / aspect;
            } else {
                width = height * aspect;
            }
            if (width > imageRect.width()) {
                width = imageRect.width();
                height = width / aspect;
            }
            if (height > imageRect.height()) {
                height = imageRect.height();
                width = height * aspect;
            }
        }
        // The edge opposite the dragged one stays; with no dragged edge on an axis the centre does.
        float x = (hit & HIT_LEFT) != 0 ? cropRect.right - width
                : (hit & HIT_RIGHT) != 0 ? cropRect.left : cropRect.centerX() - width / 2;
        float y = (hit & HIT_TOP) != 0 ? cropRect.bottom - height
                : (hit & HIT_BOTTOM) != 0 ? cropRect.top : cropRect.centerY() - height / 2;
        cropRect.set(x, y, x + width, y + height);
    }

    private void keepInside() {
        float dx = Math.max(0, imageRect.left - cropRect.left) - Math.max(0, cropRect.right - imageRect.right);
        float dy = Math.max(0, imageRect.top - cropRect.top) - Math.max(0, cropRect.bottom - imageRect.bottom);
        cropRect.offset(dx, dy);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(outline, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), shadePaint);
        canvas.restore();
        if (shape == CropShape.RECT || shape == CropShape.RECT_CLIP) {
            int columns = 3;
            int rows = shape == CropShape.RECT_CLIP ? 4 : 3;
            for (int i = 1; i < columns; i++) {
                float x = drawRect.left + drawRect.width() * i / columns;
                canvas.drawLine(x, drawRect.top, x, drawRect.bottom, gridPaint);
            }
            for (int i = 1; i < rows; i++) {
                float y = drawRect.top + drawRect.height() * i / rows;
                canvas.drawLine(drawRect.left, y, drawRect.right, y, gridPaint);
            }
        }
        outlinePaint.setColor(active ? Color.WHITE : Color.GRAY);
        canvas.drawPath(outline, outlinePaint);
    }

    /** Row 0: x, row 1: y offsets from the centre of the 10 tips of a star, the first repeated. */
    public int[][] getStarPoints(int radius) {
        return polygonPoints(radius, 10, radius * 0.4f);
    }

    /** Row 0: x, row 1: y offsets from the centre of the 6 corners of a hexagon, the first repeated. */
    public int[][] getHexagonPoints(int radius) {
        return polygonPoints(radius, 6, radius);
    }

    /** Corners on a circle from the top, clockwise; odd corners at innerRadius. */
    private static int[][] polygonPoints(float radius, int corners, float innerRadius) {
        int[][] points = new int[2][corners + 1];
        for (int i = 0; i <= corners; i++) {
            double angle = Math.toRadians(-90 + 360.0 * i / corners);
            float r = i % 2 == 0 ? radius : innerRadius;
            points[0][i] = (int) Math.round(r * Math.cos(angle));
            points[1][i] = (int) Math.round(r * Math.sin(angle));
        }
        return points;
    }

    private void addShapePath(Path path, RectF r) {
        float cx = r.centerX();
        float cy = r.centerY();
        int radius = (int) (Math.min(r.width(), r.height()) / 2);
        switch (shape) {
            case CIRCLE:
                path.addCircle(cx, cy, radius, Path.Direction.CW);
                break;
            case OVAL:
                path.addOval(r, Path.Direction.CW);
                break;
            case TRIANGLE:
                addPolygon(path, cx, cy, new float[]{0, r.width() / 2, -r.width() / 2},
                        new float[]{-r.height() / 2, r.height() / 2, r.height() / 2});
                break;
            case DIAMOND:
                addPoints(path, cx, cy, polygonPoints(radius, 4, radius));
                break;
            case PENTAGON:
                addPoints(path, cx, cy, polygonPoints(radius, 5, radius));
                break;
            case HEXAGON:
                addPoints(path, cx, cy, getHexagonPoints(radius));
                break;
            case OCTAGON:
                addPoints(path, cx, cy, polygonPoints(radius, 8, radius));
                break;
            case STAR:
                addPoints(path, cx, cy, getStarPoints(radius));
                break;
            case LOVE:
                float top = r.top + r.height() * 2 / 5;
                path.moveTo(cx, r.bottom);
                path.cubicTo(r.left, r.bottom - r.height() / 3, r.left, r.top, cx, top);
                path.cubicTo(r.right, r.top, r.right, r.bottom - r.height() / 3, cx, r.bottom);
                path.close();
                break;
            default:
                path.addRect(r, Path.Direction.CW);
                break;
        }
    }

    private static void addPoints(Path path, float cx, float cy, int[][] points) {
        float[] xs = new float[points[0].length];
        float[] ys = new float[points[1].length];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = points[0][i];
            ys[i] = points[1][i];
        }
        addPolygon(path, cx, cy, xs, ys);
    }

    private static void addPolygon(Path path, float cx, float cy, float[] xs, float[] ys) {
        path.moveTo(cx + xs[0], cy + ys[0]);
        for (int i = 1; i < xs.length; i++) {
            path.lineTo(cx + xs[i], cy + ys[i]);
        }
        path.close();
    }
}
