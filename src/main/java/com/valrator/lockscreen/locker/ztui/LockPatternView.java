package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PatternCell;
import com.valrator.lockscreen.locker.utils.ScreenSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 3x3 unlock pattern: the finger joins cells, each cell is taken once, and a cell passed over
 * on a straight line between two taken cells is taken too. The cells drawn so far are reported
 * while drawing and the whole pattern when the finger lifts. Cells show the normal image, or the
 * pressed image once taken.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        /** The pattern as drawn. */
        Correct,
        /** The pattern was wrong: drawn in red until cleared. */
        Wrong
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternProgress(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    protected final Context context;
    protected final ScreenSize screenSize;
    protected float cellWidth;
    protected float cellHeight;
    protected float scale = 1f;
    protected final Paint paint = new Paint();
    protected final Matrix matrix = new Matrix();
    private final Paint linePaint = new Paint();
    private final Paint shapePaint = new Paint();
    private final PorterDuffColorFilter wrongFilter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private boolean showLine;
    private final boolean vibrate;
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private final ArrayList<PatternCell> pattern = new ArrayList<>();
    private final boolean[][] taken = new boolean[3][3];
    private boolean inProgress;
    private float fingerX;
    private float fingerY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        screenSize = ScreenSize.getInstance();
        vibrate = new AppPrefs(this.context).getBoolean("VIBRATE_FEEDBACK", false);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        shapePaint.setAntiAlias(true);
        showLine = new BasedPrefs(this.context).getBoolean("PATTERN_LINE", true);
        setClickable(true);
    }

    /**
     * Setup screens draw the line always; the lock screen (lockScreen true) only with the
     * "show pattern line" setting (PATTERN_LINE), which is also the default of the other pattern
     * views.
     */
    public void setScale(boolean lockScreen, float scale) {
        configure(lockScreen, false, scale);
    }

    /**
     * themePreview takes the images of the theme being previewed (applock_theme_style_path) instead
     * of the applied pattern images; saveTheme then applies them.
     */
    public void configure(boolean lockScreen, boolean themePreview, float scale) {
        this.scale = scale;
        showLine = !lockScreen || new BasedPrefs(context).getBoolean("PATTERN_LINE", true);
        loadImages(themePreview);
        requestLayout();
        invalidate();
    }

    protected void loadImages(boolean themePreview) {
        recycle(normalBitmap);
        recycle(pressedBitmap);
        if (themePreview) {
            String themePath = new BasedPrefs(context).getString("applock_theme_style_path", "");
            normalBitmap = BitmapFactory.decodeFile(LockerUtils.getUnpressPath(themePath));
            pressedBitmap = BitmapFactory.decodeFile(LockerUtils.getPressPath(themePath));
        } else {
            String source = LockerSettings.getInstance(context).lockPatternSource;
            normalBitmap = LockerUtils.loadPatternBitmapNoScale(source,
                    LockerUtils.getPtInNormalPath(context), LockerUtils.getPtNormalPath(context));
            pressedBitmap = LockerUtils.loadPatternBitmapNoScale(source,
                    LockerUtils.getPtInPressedPath(context), LockerUtils.getPtPressedPath(context));
        }
    }

    /**
     * Applies the shown images as the pattern images of the app (PATTERN_IN_APP).
     */
    public void saveTheme() {
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            LockerUtils.saveBitmapPng(LockerUtils.getPtInNormalPath(context), normalBitmap);
        }
        if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
            LockerUtils.saveBitmapPng(LockerUtils.getPtInPressedPath(context), pressedBitmap);
        }
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : taken) {
            Arrays.fill(row, false);
        }
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void release() {
        recycle(normalBitmap);
        recycle(pressedBitmap);
        normalBitmap = null;
        pressedBitmap = null;
    }

    protected static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        cellWidth = (int) (screenSize.patternCellSize * scale);
        cellHeight = cellWidth;
        setMeasuredDimension((int) cellWidth * 3 + getPaddingLeft() + getPaddingRight(),
                (int) cellHeight * 3 + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                fingerX = event.getX();
                fingerY = event.getY();
                takeCellAt(fingerX, fingerY);
                return true;
            case MotionEvent.ACTION_MOVE:
                fingerX = event.getX();
                fingerY = event.getY();
                takeCellAt(fingerX, fingerY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the middle 70% of a cell takes the finger, so a diagonal stroke can pass between cells.
     */
    private void takeCellAt(float x, float y) {
        int row = hitIndex(y - getPaddingTop(), cellHeight);
        int column = hitIndex(x - getPaddingLeft(), cellWidth);
        if (row < 0 || column < 0 || taken[row][column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int rowStep = row - last.getRow();
            int columnStep = column - last.getColumn();
            // A cell two steps away in a line (row, column or diagonal) passes over the middle one.
            if (Math.abs(rowStep) != 1 && Math.abs(columnStep) != 1) {
                int middleRow = last.getRow() + rowStep / 2;
                int middleColumn = last.getColumn() + columnStep / 2;
                if (!taken[middleRow][middleColumn]) {
                    addCell(middleRow, middleColumn);
                }
            }
        }
        addCell(row, column);
    }

    private void addCell(int row, int column) {
        taken[row][column] = true;
        pattern.add(PatternCell.of(row, column));
        if (!inProgress) {
            inProgress = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        if (vibrate) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            listener.onPatternProgress(new ArrayList<>(pattern));
        }
        invalidate();
    }

    private static int hitIndex(float position, float cellSize) {
        if (cellSize <= 0) {
            return -1;
        }
        int index = (int) (position / cellSize);
        float offset = position - index * cellSize;
        if (position < 0 || index > 2 || offset < cellSize * 0.15f || offset > cellSize * 0.85f) {
            return -1;
        }
        return index;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = displayMode == DisplayMode.Wrong;
        if (showLine && !pattern.isEmpty()) {
            linePaint.setStrokeWidth(cellWidth / 12f);
            linePaint.setColor(wrong ? Color.RED : Color.WHITE);
            linePaint.setAlpha(160);
            PatternCell previous = null;
            for (PatternCell cell : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous.getColumn()), centerY(previous.getRow()),
                            centerX(cell.getColumn()), centerY(cell.getRow()), linePaint);
                }
                previous = cell;
            }
            if (inProgress) {
                canvas.drawLine(centerX(previous.getColumn()), centerY(previous.getRow()), fingerX, fingerY, linePaint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                drawCell(canvas, row * 3 + column, getPaddingLeft() + column * cellWidth,
                        getPaddingTop() + row * cellHeight, taken[row][column], wrong && taken[row][column]);
            }
        }
    }

    /**
     * Draws cell index (row * 3 + column) with its top-left corner at left, top.
     */
    protected void drawCell(Canvas canvas, int index, float left, float top, boolean pressed, boolean wrong) {
        drawBitmapInCell(canvas, pressed ? pressedBitmap : normalBitmap, left, top, 1f, pressed, wrong);
    }

    /**
     * The bitmap is centred and shrunk to the cell (never enlarged), then scaled by factor. A
     * missing bitmap is drawn as a ring (normal) or a dot (pressed).
     */
    protected void drawBitmapInCell(Canvas canvas, Bitmap bitmap, float left, float top, float factor,
                                    boolean pressed, boolean wrong) {
        if (bitmap == null || bitmap.isRecycled()) {
            shapePaint.setColor(wrong ? Color.RED : Color.WHITE);
            shapePaint.setStyle(pressed ? Paint.Style.FILL : Paint.Style.STROKE);
            shapePaint.setStrokeWidth(cellWidth / 30f);
            canvas.drawCircle(left + cellWidth / 2f, top + cellHeight / 2f, cellWidth * 0.3f * factor, shapePaint);
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float fit = Math.min(Math.min(cellWidth / bitmapWidth, cellHeight / bitmapHeight), 1f) * factor;
        matrix.setTranslate(left + (cellWidth - bitmapWidth) / 2f, top + (cellHeight - bitmapHeight) / 2f);
        matrix.preTranslate(bitmapWidth / 2f, bitmapHeight / 2f);
        matrix.preScale(fit, fit);
        matrix.preTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
        paint.setColorFilter(wrong ? wrongFilter : null);
        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setColorFilter(null);
    }
}
